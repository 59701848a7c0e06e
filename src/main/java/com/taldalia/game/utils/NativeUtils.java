/*
 * Java entry points into the native library "native-lib". It holds scene-name constants, getters
 * for the core reporting and lelan service addresses, and signing, encoding and route-check
 * functions. It also has two Java wrappers over private base64 natives and a getSign alias over
 * signGeneration. Calling any method first initializes the class and loads the library. Reading
 * the String constants does not, because Java inlines compile-time constants into callers.
 */
package com.taldalia.game.utils;

import android.content.Context;

public class NativeUtils {

    static {
        // If the library cannot be loaded, UnsatisfiedLinkError escapes the static initializer as
        // ExceptionInInitializerError, and later uses of the class fail with NoClassDefFoundError.
        System.loadLibrary("native-lib");
    }

    /**
     * These scene names are compile-time constants copied into callers when they are compiled, so
     * changing a value means recompiling every class that uses it.
     */
    public static final String SCENE_LELAN_INIT = "lelan_init";

    public static final String SCENE_LELAN_COMMON = "lelan_common";

    public static final String RH_SCENE_LOGIN = "rhLogin";
    public static final String RH_SCENE_DEVICE_ID = "rhDeviceId";
    public static final String RH_SCENE_PAY = "rhPay";

    // 核心 - 上报
    public static native String getCoreReportSignKey();
    /**
     * In the core group, only this getter selects by a boolean sandbox flag; the other
     * environment-dependent core getters take an int env that is passed to native code without any
     * check here.
     */
    public static native String getCoreDeviceIdUrl(boolean isSandbox);
    public static native String getCoreUploadActiveUrl(int env);
    /**
     * The Candidates getters return arrays, and nothing on this side guards against a null or
     * empty array, so callers must handle both.
     */
    public static native String[] getCoreUploadActiveUrlCandidates(int env);
    public static native String getCoreCheckPayStatusUrl(int env);
    public static native String getCoreArtSourceConfigUrl(int env);
    public static native String getCorePayOrderIdUrl(int env);
    public static native String[] getCorePayOrderIdUrlCandidates(int env);
    public static native String getCorePackageConfigUrl(int env);
    public static native String getCoreSamsungLoginSignUrl(int env);
    public static native String getCoreUcPaySignUrl(int env);
    public static native String getCoreOaidPackagePemUrl(int env);
    public static native String getCoreDistributeConfigUrl(int env);
    public static native String getCoreQqGroupChatUrl(int env);
    public static native String getCoreUserTokenUrl(int env);
    public static native String[] getCoreUserTokenUrlCandidates(int env);
    public static native String getCoreSourceByEnv(int env);
    public static native String getCoreUserUrl(int env);
    /**
     * Takes no argument, so at this layer the spare host does not vary by environment.
     */
    public static native String getCoreSpareHost();
    // 核心 - 上报

    // lelan-接口
    public static native String getInitUrl(boolean isSandbox);
    public static native String[] getInitUrlCandidates(boolean isSandbox);
    public static native String getSmsSendUrl(boolean isSandbox);
    public static native String[] getSmsSendUrlCandidates(boolean isSandbox);
    public static native String getSmsSendBarUrl(boolean isSandbox);
    public static native String[] getSmsSendBarUrlCandidates(boolean isSandbox);
    public static native String getPhoneBindUrl(boolean isSandbox);
    public static native String[] getPhoneBindUrlCandidates(boolean isSandbox);
    public static native String getPhoneRegUrl(boolean isSandbox);
    public static native String[] getPhoneRegUrlCandidates(boolean isSandbox);
    public static native String getPhoneRegLoginUrl(boolean isSandbox);
    public static native String[] getPhoneRegLoginUrlCandidates(boolean isSandbox);
    public static native String getCaptchaImgUrl(boolean isSandbox);
    public static native String[] getCaptchaImgUrlCandidates(boolean isSandbox);
    public static native String getCaptchaCheckUrl(boolean isSandbox);
    public static native String[] getCaptchaCheckUrlCandidates(boolean isSandbox);
    public static native String getQqLoginUrl(boolean isSandbox);
    public static native String[] getQqLoginUrlCandidates(boolean isSandbox);
    public static native String getWechatLoginUrl(boolean isSandbox);
    public static native String[] getWechatLoginUrlCandidates(boolean isSandbox);
    public static native String getAlipayOauthStrUrl(boolean isSandbox);
    public static native String[] getAlipayOauthStrUrlCandidates(boolean isSandbox);
    public static native String getTapTapOauthLoginUrl(boolean isSandbox);
    public static native String[] getTapTapOauthLoginUrlCandidates(boolean isSandbox);
    public static native String getAlipayBindUrl(boolean isSandbox);
    public static native String[] getAlipayBindUrlCandidates(boolean isSandbox);
    public static native String getResetPwdUrl(boolean isSandbox);
    public static native String[] getResetPwdUrlCandidates(boolean isSandbox);
    public static native String getChangePwdByNameUrl(boolean isSandbox);
    public static native String[] getChangePwdByNameUrlCandidates(boolean isSandbox);
    public static native String getPayCheckAdultUrl(boolean isSandbox);
    public static native String[] getPayCheckAdultUrlCandidates(boolean isSandbox);
    public static native String getCardAgeUrl(boolean isSandbox);
    public static native String[] getCardAgeUrlCandidates(boolean isSandbox);
    public static native String getCardInfoUrl(boolean isSandbox);
    public static native String[] getCardInfoUrlCandidates(boolean isSandbox);
    public static native String getCardRealUrl(boolean isSandbox);
    public static native String[] getCardRealUrlCandidates(boolean isSandbox);
    public static native String getAgreementLogUrl(boolean isSandbox);
    public static native String[] getAgreementLogUrlCandidates(boolean isSandbox);
    public static native String getPayQueryUrl(boolean isSandbox);
    public static native String[] getPayQueryUrlCandidates(boolean isSandbox);
    public static native String getPayInitUrl(boolean isSandbox);
    public static native String[] getPayInitUrlCandidates(boolean isSandbox);
    public static native String getPaySubmitUrl(boolean isSandbox);
    public static native String[] getPaySubmitUrlCandidates(boolean isSandbox);
    public static native String getPayWapUrl(boolean isSandbox);
    public static native String[] getPayWapUrlCandidates(boolean isSandbox);
    public static native String getWebSocketUrl(boolean isSandbox);
    public static native String getPopUpUrl(boolean isSandbox);
    public static native String getStartZoneUrl(boolean isSandbox);
    public static native String getAccountLoginUrl(boolean isSandbox);
    public static native String[] getAccountLoginUrlCandidates(boolean isSandbox);
    public static native String getAccountCreateUrl(boolean isSandbox);
    public static native String[] getAccountCreateUrlCandidates(boolean isSandbox);
    public static native String getStatusSelectUrl(boolean isSandbox);
    public static native String getUserProtocolUrl(boolean isSandbox);
    public static native String[] getUserProtocolUrlCandidates(boolean isSandbox);
    public static native String getQrCodeOauthLoginUrl(boolean isSandbox);
    public static native String[] getQrCodeOauthLoginUrlCandidates(boolean isSandbox);
    public static native String getDistributeConfigUrl(boolean isSandbox);
    public static native String getActivationTestCheckV2Url(boolean isSandbox);
    public static native String[] getActivationTestCheckV2UrlCandidates(boolean isSandbox);
    public static native String getActivationAccountCheckV2Url(boolean isSandbox);
    public static native String[] getActivationAccountCheckV2UrlCandidates(boolean isSandbox);
    public static native String getDeviceActUrl(boolean isSandbox);
    public static native String[] getDeviceActUrlCandidates(boolean isSandbox);
    public static native String getDeviceIdUrl(boolean isSandbox);
    public static native String[] getDeviceIdUrlCandidates(boolean isSandbox);
    public static native String getSdkCfgUrl(boolean isSandbox);
    public static native String[] getSdkCfgUrlCandidates(boolean isSandbox);
    public static native String getDurationUrl(boolean isSandbox);
    public static native String[] getDurationUrlCandidates(boolean isSandbox);
    /**
     * Despite the "set" prefix, this takes the sandbox flag and returns an address string like its
     * neighbours.
     */
    public static native String setDurationUrl(boolean isSandbox);
    public static native String[] setDurationUrlCandidates(boolean isSandbox);
    public static native String getOneKeyLoginUrl(boolean isSandbox);
    public static native String[] getOneKeyLoginUrlCandidates(boolean isSandbox);
    public static native String getOneKeyBindPhoneUrl(boolean isSandbox);
    public static native String[] getOneKeyBindPhoneUrlCandidates(boolean isSandbox);
    public static native String getRefreshTokenUrl(boolean isSandbox);
    public static native String[] getRefreshTokenUrlCandidates(boolean isSandbox);
    public static native String getVerifyTokenUrl(boolean isSandbox);
    public static native String[] getVerifyTokenUrlCandidates(boolean isSandbox);
    public static native String getLoginByTokenUrl(boolean isSandbox);
    public static native String[] getLoginByTokenUrlCandidates(boolean isSandbox);
    public static native String getChangeBindUrl(boolean isSandbox);
    public static native String[] getChangeBindUrlCandidates(boolean isSandbox);
    public static native String getRedpackActStatusUrl(boolean isSandbox);
    public static native String[] getRedpackActStatusUrlCandidates(boolean isSandbox);
    // lelan-接口

    // 其他相关
    public static native void setNativeDeviceId(String deviceId);
    /**
     * Reached from RequestProxy through getSign, with the report query string as content.
     */
    public static native String signGeneration(Context context,String content,String key);
    public static native String hfuLfj(Context context, String value);
    public static native String ofxhfuLfj(Context context, String value);
    public static native String encryptString(String value);
    public static native String decryptString(String value);
    public static native String sha1Encrypt(Context context, String value);


    /**
     * Private natives reached only through base64Encode2String and base64Decode2String, which
     * supply offset, length and flags.
     */
    private static native String base64Encode(Context context, byte[] input,int offset,int len,int flags);
    private static native byte[] base64Decode(Context context, byte[] input,int offset,int len,int flags);
    public static native String uddc(String value, boolean isEnv);
    public static native String urc(String value);
    public static native String lldrd(String value, String env);
    /**
     * RequestProxy turns its fixed encoded strings into the report endpoint addresses through this
     * call.
     */
    public static native String restoreUrl(String addr);
    public static native String bllcwv(Context context, String value, String fileNum,String extra);
    /**
     * Both route checks return a plain boolean from native code; the Java side adds no rules of
     * its own.
     */
    public static native boolean isAllowedTopDomain(String domain);
    public static native boolean isAllowedRouteHost(String host);
    public static native void clearRouteConfig();
    public static native String brhsr(Context context, String value, String extra, boolean flag);
    public static native String bllwv(Context context, String value, String key, String secretKey, boolean flag);



    /**
     * A null input returns "" without any native call, and a null native result is also turned
     * into "". The whole input is passed (offset 0, its length) with flags 0.
     * base64Decode2String passes the same three values, so keep the two in step.
     */
    public static String base64Encode2String(Context context, byte[] input) {
        if (input == null) return "";
        // The length comes from the array itself, so an empty array is passed with len 0 rather
        // than treated like null.
        String encoded = base64Encode(context, input,0 ,input.length,0);
        return encoded == null ? "" : encoded;
    }

    public static String base64Decode2String(Context context, byte[] input) {
        if (input == null) return "";
        byte[] bytes = base64Decode(context, input,0 ,input.length,0);
        // new String(bytes) uses the platform default charset, which is UTF-8 on Android. Decoded
        // bytes that are not valid text in that charset are replaced rather than kept.
        return bytes == null ? "" : new String(bytes);
    }

    /**
     * This is a thin alias for signGeneration. RequestProxy passes the sorted, encoded parameter
     * string as content and the key from getCoreReportSignKey as key.
     */
    public static String getSign(Context context,String content,String key){
        // Exceptions from the native call reach the caller. RequestProxy catches them and sends
        // the report without a signature.
        return NativeUtils.signGeneration(context,content,key);
    }
}
