/*
 * Static helpers that collect device, account, channel and package data, sign it and send it to
 * backend endpoints, returning either the raw response text or a state code. Each request method
 * builds a HashMap of string parameters, adds a timestamp, and computes a signature over the
 * sorted, URL-encoded entries. Three signing schemes are used: a SHA hash of the sorted query plus
 * a fixed key, a SHA-256 signature, and a lower-cased sha1 from NativeUtils over the sorted query
 * plus the app key or the device-report key. The older report methods hand failed uploads to
 * TaldaLiaExtraPlugin.startCaching with a data type of 1, 2 or 3, and redialCacheProxy sends such
 * cached payloads by the same type codes. Several URL fields are mutable statics that are switched
 * to their dev values in place when MidUtils reports a dev environment; after that they stay
 * switched for the rest of the process.
 */
package com.taldalia.sdk.extension.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.taldalia.game.utils.NativeUtils;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.extension.plugin.bean.AdParameter;
import com.taldalia.sdk.extension.plugin.config.TaldaLiaExtraConfig;
import com.taldalia.sdk.extension.plugin.utils.LayoutUtils;
import com.taldalia.sdk.extension.plugin.utils.MidUtils;
import com.taldalia.sdk.extension.plugin.utils.PhoneStatusUtils;
import com.taldalia.sdk.extension.plugin.utils.SHA256SignUtils;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.taldalia.sdk.utils.GUtils;
import com.taldalia.sdk.utils.ShaEncryption;
import com.taldalia.sdk.utils.TaldaLiaHttpUtils;
import com.taldalia.sdk.verify.TaldaLiaProxy;
import com.fendavel.tools.ApplicationInformationUtils;
import com.sy.base.tracking.network.QueryBuilder;
import com.fendavel.tools.utils.SyStemDataUtils;
import com.fendavel.tools.utils.util.EmulatorUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TaldaLiaSDKExtraProxy {

    /**
     * Tag for the android.util.Log calls; other messages go through TaldaLiaLog or the literal tag
     * "TaldaLiaSDK".
     */
    private static final String TAG = "TaldaLiaSDK_Extra";
    /**
     * Asset path read through MidUtils.getMetaInfData. Its JSON is expected to hold the keys
     * platform, app_id, sc_channel_id and an ad_extension object, which the package info, virtual
     * pay, app start and distribute config requests read.
     */
    private static final String META_INF_INFO = "META-INF/LeLanADConfig.json";

    /**
     * Key appended to the sorted query before hashing in generateShaSign, for the activation,
     * login, pay, ad parameter reports and the virtual pay query.
     */
    private static final String AD_REPORT_SIGN_KEY = NativeUtils.restoreUrl(
            "3c3e3029312b2f333f35342c3922376b68696b68303e3129363c0c");
    /**
     * Key appended after the sorted, encoded query in reportAppStartProxy and
     * queryDeviceScoreProxy, where the other channel requests append the app key instead.
     */
    private static final String DEVICE_REPORT_SIGN_KEY = NativeUtils.restoreUrl(
            "3b353f11302a6d68356b3e231b3f036b103739691b0d0f17280e0969302d182b3913236e");

    private static int switchLoginWay = 0;

    /**
     * Argument 0 gives the dev package config URL and argument 1 the release one. The release
     * field is not final, so getPackageInfoProxy can overwrite it.
     */
    private static String URL_GET_PACKAGE_INFO_DEV = NativeUtils.getCorePackageConfigUrl(0);
    private static String URL_GET_PACKAGE_INFO = NativeUtils.getCorePackageConfigUrl(1);
    /**
     * Only the release field below is reassigned: payReportPollingProxy copies this dev value into
     * it once the dev environment is detected.
     */
    private static final String URL_QUERY_VIRTUAL_PAY_DEV = NativeUtils.restoreUrl(
            "322e2e2a6075752f2a36353b3e772e3f292e74293233232f3f3d3b373f74393537752c33282e2f3b36753d3f2e0a3b231e3b2e3b");
    private static String URL_QUERY_VIRTUAL_PAY = NativeUtils.restoreUrl(
            "322e2e2a29607575293e31772f2a36353b3e74293233232f3f3d3b373f74393537752c33282e2f3b36753d3f2e0a3b231e3b2e3b");
    /**
     * The app start report URLs are picked per call by reportAppStartProxy, so neither field is
     * ever overwritten.
     */
    private static String URL_REPORT_START_DEV = NativeUtils.restoreUrl(
            "322e2e2a6075752e3f292e773e3f2c3f36352a3f28773b2a3374293233232f3f74393537753e3f2c33393f75283f2a35282e");

    private static String URL_REPORT_START = NativeUtils.restoreUrl(
            "322e2e2a296075753e3f2c3f36352a3f28773b2a3374293233232f3f74393537753e3f2c33393f75283f2a35282e");

    /**
     * Device score endpoints, queried with GET by queryDeviceScoreProxy and chosen per call the
     * same way as the app start URLs.
     */
    private static String URL_GET_DEVICE_SCORE_DEV = NativeUtils.restoreUrl(
            "322e2e2a6075752e3f292e773e3f2c3f36352a3f28773b2a3374293233232f3f74393537753e3f2c33393f7533343c35");
    private static String URL_GET_DEVICE_SCORE = NativeUtils.restoreUrl(
            "322e2e2a296075753e3f2c3f36352a3f28773b2a3374293233232f3f74393537753e3f2c33393f7533343c35");

    /**
     * Distribute config endpoints: index 0 for dev and 1 for release, chosen per call in
     * queryDistributeConfig.
     */
    private static String URL_GET_DISTRIBUTE_CONFIG_DEV = NativeUtils.getCoreDistributeConfigUrl(0);
    private static String URL_GET_DISTRIBUTE_CONFIG = NativeUtils.getCoreDistributeConfigUrl(1);

    /***
     * 设备激活上报
     * @param context
     * @param deviceStr
     * @return
     */
    @Deprecated
    public static String deviceActivationReport(Context context, String deviceStr) {
        // Builds the activation payload, signs it with AD_REPORT_SIGN_KEY and posts it to the
        // "/upload/act" path. The state defaults to 999 and changes only when a response arrives.
        // A response without a "state" field yields 0 through optInt. A null response or any
        // exception sends the signed map to startCaching with type 1.
        TaldaLiaLog.d("deviceActivationReport");

        Map<String, String> deviceActiveParams = new HashMap<>();

        int network = PhoneStatusUtils.getNetworkState(context);
        long millis = System.currentTimeMillis();
        // Integer division truncates to whole seconds, so 1234567890 ms becomes "1234567". The
        // server therefore sees a seconds timestamp, as in every other method here.
        long ts = millis/1000;

        String netWorkType = ""+network;
        String timeStamp = ""+ ts;

        deviceActiveParams.put("network", netWorkType);
        deviceActiveParams.put("os_ver", PhoneStatusUtils.getSystemVersion());
        deviceActiveParams.put("dev_str", deviceStr);
        deviceActiveParams.put("channel_id", TaldaLiaSDK.getInstance().getCurrChannelId() + "");
        deviceActiveParams.put("ad_channel_id", TaldaLiaExtraConfig.SC_AD_CHANNEL_ID);
        deviceActiveParams.put("project_id", TaldaLiaExtraConfig.SC_PROJECT_ID);
        deviceActiveParams.put("app_id", TaldaLiaExtraConfig.SC_APP_ID + "");
        deviceActiveParams.put("android_id", PhoneStatusUtils.getAndroidId(context));
        if (TaldaLiaExtraConfig.SC_AD_EXTENSION != "" && TaldaLiaExtraConfig.SC_AD_EXTENSION != null)
            deviceActiveParams.put("ad_extension", TaldaLiaExtraConfig.SC_AD_EXTENSION);
        // Every field, including ts, must be in the map before signing at the next step. The sign
        // entry is added only afterwards, so it never signs itself.
        deviceActiveParams.put("ts", timeStamp);

        TaldaLiaLog.d("params = " + deviceActiveParams.toString());
        JSONObject jsonObject = null;
        int state = 999;

        try {
            // generateShaSign leaves out entries whose value is null or empty, sorts the rest,
            // URL-encodes them, appends the key and hashes the result. A null android_id, for
            // example, is therefore not covered by the signature.
            String sign = TaldaLiaSDKExtraProxy.generateShaSign(deviceActiveParams, AD_REPORT_SIGN_KEY);
            deviceActiveParams.put("sign", sign);
            TaldaLiaLog.d("http params = " + deviceActiveParams.toString());

            // The same domain and path that redialCacheProxy uses when it resends type 1 data.
            String responseData = TaldaLiaHttpUtils.httpPost(NativeUtils.restoreUrl(
                    "322e2e2a29607575293e31772f2a36353b3e74293233232f3f3d3b373f74393537") + "/upload/act", deviceActiveParams);
            if (responseData != null) {
                jsonObject = new JSONObject(responseData);
                state = jsonObject.optInt("state");
            } else {
                // The cached JSON already contains sign and the original ts. A later resend
                // through redialCacheProxy posts it unchanged, without signing it again.
                TaldaLiaExtraPlugin.startCaching(context, PhoneStatusUtils.mapToGSON(deviceActiveParams), false, 1, 1);
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception=" + e);
            // This catch also covers a non-null response that is not valid JSON, so a payload the
            // server may have received is still queued for resending.
            TaldaLiaExtraPlugin.startCaching(context, PhoneStatusUtils.mapToGSON(deviceActiveParams), false, 1, 1);
            e.printStackTrace();
        }
        Log.d(TAG, "TaldaLiaProxy deviceActivationReport jsonObject=" + jsonObject);
        // The result is the state as text, for example "1", "0" or "999", rather than the response
        // body.
        return state + "";
    }

    /***
     * 初始化登录上报
     * @param context
     * @param parameter
     * @return
     */
    @Deprecated
    public static String loginActionReport(Context context, Map<String, String> parameter) {
        // Login variant of the activation report: it copies dev_str, uid, name and is_first_login
        // from the caller's map and posts to "/upload/login". Failures are cached with type 2. The
        // state starts at 0, so a failure returns "0", the same as a response that has no state
        // field.
        TaldaLiaLog.d("loginActionReport");
        Map<String, String> loginActionParams = new HashMap<>();

        int network = PhoneStatusUtils.getNetworkState(context);
        long millis = System.currentTimeMillis();
        long ts = millis/1000;

        String netWorkType = ""+ network;
        String timeStamp = ""+ ts;

        // Map.get returns null for an absent key, and HashMap stores that null. Such entries are
        // then skipped by the signing helper but remain in the map that is posted and cached.
        loginActionParams.put("dev_str", parameter.get("dev_str"));
        loginActionParams.put("uid", parameter.get("uid"));
        loginActionParams.put("name", parameter.get("name"));
        loginActionParams.put("is_first_login", parameter.get("is_first_login"));
        loginActionParams.put("network", netWorkType);
        loginActionParams.put("os_ver", PhoneStatusUtils.getSystemVersion());
        loginActionParams.put("channel_id", TaldaLiaSDK.getInstance().getCurrChannelId() + "");
        loginActionParams.put("project_id", TaldaLiaExtraConfig.SC_PROJECT_ID);
        loginActionParams.put("app_id", TaldaLiaExtraConfig.SC_APP_ID + "");
        loginActionParams.put("android_id", PhoneStatusUtils.getAndroidId(context));
        loginActionParams.put("ad_channel_id", TaldaLiaExtraConfig.SC_AD_CHANNEL_ID);
        if (TaldaLiaExtraConfig.SC_AD_EXTENSION != "" && TaldaLiaExtraConfig.SC_AD_EXTENSION != null)
            loginActionParams.put("ad_extension", TaldaLiaExtraConfig.SC_AD_EXTENSION);
        loginActionParams.put("ts", timeStamp);

        TaldaLiaLog.d("params = " + loginActionParams.toString());
        JSONObject jsonObject = null;
        int state = 0;
        try {
            String sign = TaldaLiaSDKExtraProxy.generateShaSign(loginActionParams, AD_REPORT_SIGN_KEY);
            loginActionParams.put("sign", sign);
            TaldaLiaLog.d("http params = " + loginActionParams.toString());
            // mapToGSON produces the same JSON form that is later handed to startCaching and
            // parsed back by redialCacheProxy through gsonToMap.
            TaldaLiaLog.d("http PhoneStatusUtils.mapToGSON(loginActionParams) " + PhoneStatusUtils.mapToGSON(loginActionParams));

            String responseData = TaldaLiaHttpUtils.httpPost(NativeUtils.restoreUrl(
                    "322e2e2a29607575293e31772f2a36353b3e74293233232f3f3d3b373f74393537") + "/upload/login", loginActionParams);
            if (responseData != null) {
                jsonObject = new JSONObject(responseData);
                state = jsonObject.optInt("state");
            } else {
                TaldaLiaExtraPlugin.startCaching(context, PhoneStatusUtils.mapToGSON(loginActionParams), false, 2, 1);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception=" + e);
            TaldaLiaExtraPlugin.startCaching(context, PhoneStatusUtils.mapToGSON(loginActionParams), false, 2, 1);
            e.printStackTrace();
        }
        Log.d(TAG, "TaldaLiaProxy loginActionReport jsonObject=" + jsonObject);
        return state + "";
    }

    /***
     * 支付上报
     * @param context
     * @param parameter
     * @return
     */
    @Deprecated
    public static String payActionReport(Context context, Map<String, String> parameter) {
        // Pay variant: it carries dev_str and order_id from the caller plus project, app,
        // android_id and ad channel values, posts to "/upload/pay" and caches failures with type
        // 3.
        TaldaLiaLog.d("payActionReport");
        Map<String, String> payActionParams = new HashMap<>();

        int network = PhoneStatusUtils.getNetworkState(context);
        long millis = System.currentTimeMillis();
        long ts = millis/1000;

        String timeStamp = ""+ ts;

        payActionParams.put("dev_str", parameter.get("dev_str"));
        payActionParams.put("order_id", parameter.get("order_id"));
        payActionParams.put("project_id", TaldaLiaExtraConfig.SC_PROJECT_ID);
        payActionParams.put("app_id", TaldaLiaExtraConfig.SC_APP_ID + "");
        payActionParams.put("android_id", PhoneStatusUtils.getAndroidId(context));
        payActionParams.put("ad_channel_id", TaldaLiaExtraConfig.SC_AD_CHANNEL_ID);
        if (TaldaLiaExtraConfig.SC_AD_EXTENSION != "" && TaldaLiaExtraConfig.SC_AD_EXTENSION != null)
            payActionParams.put("ad_extension", TaldaLiaExtraConfig.SC_AD_EXTENSION);
        payActionParams.put("ts", timeStamp);

        TaldaLiaLog.d("params = " + payActionParams.toString());
        JSONObject jsonObject = null;
        int state = 0;
        try {
            // As in the other reports, the sign covers only the non-empty entries that are present
            // at this moment.
            String sign = TaldaLiaSDKExtraProxy.generateShaSign(payActionParams, AD_REPORT_SIGN_KEY);
            payActionParams.put("sign", sign);
            TaldaLiaLog.d("http params = " + payActionParams.toString());
            String responseData = TaldaLiaHttpUtils.httpPost(NativeUtils.restoreUrl(
                    "322e2e2a29607575293e31772f2a36353b3e74293233232f3f3d3b373f74393537") + "/upload/pay", payActionParams);
            if (responseData != null) {
                jsonObject = new JSONObject(responseData);
                state = jsonObject.optInt("state");
            } else {
                TaldaLiaExtraPlugin.startCaching(context, PhoneStatusUtils.mapToGSON(payActionParams), false, 3, 1);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception=" + e);
            TaldaLiaExtraPlugin.startCaching(context, PhoneStatusUtils.mapToGSON(payActionParams), false, 3, 1);
            e.printStackTrace();
        }
        Log.d(TAG, "TaldaLiaProxy payActionReport jsonObject=" + jsonObject);
        return state + "";
    }

    /***
     * 数据缓存
     */
    public static String redialCacheProxy(Context context, int dataType, String agreement) {
        // Resends a cached report. dataType 1, 2 or 3 selects the act, login or pay path under a
        // single domain, matching the type codes used by the three report methods. Any other value
        // leaves url empty. The result is "" when nothing usable comes back, otherwise the
        // response state as text.
        TaldaLiaLog.d("redialCacheProxy");

        JSONObject jsonObject = new JSONObject();
        String state = "";
        String cacheDomain = "";
        String url = "";
        Map<String, String> agreementParams = new HashMap<>();

        if (dataType == 1) {
            cacheDomain = NativeUtils.restoreUrl(
                    "322e2e2a29607575293e31772f2a36353b3e74293233232f3f3d3b373f74393537");
            url = cacheDomain + "/upload/act";
        } else if (dataType == 2) {
            cacheDomain = NativeUtils.restoreUrl(
                    "322e2e2a29607575293e31772f2a36353b3e74293233232f3f3d3b373f74393537");
            url = cacheDomain + "/upload/login";
        } else if (dataType == 3) {
            cacheDomain = NativeUtils.restoreUrl(
                    "322e2e2a29607575293e31772f2a36353b3e74293233232f3f3d3b373f74393537");
            url = cacheDomain + "/upload/pay";
        }

        // agreement is the JSON written by mapToGSON when the report was cached, so it already
        // carries ts and sign. The map is posted as parsed, with no new signature.
        agreementParams = PhoneStatusUtils.gsonToMap(agreement);

        try {
            String responseData = TaldaLiaHttpUtils.httpPost(url, agreementParams);
            // A null or empty body keeps state at "". A caller can therefore tell "no answer"
            // apart from a server state of 0.
            if (responseData != null && !responseData.equals("")) {
                jsonObject = new JSONObject(responseData);
                state = jsonObject.optInt("state") + "";
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception=" + e);
            e.printStackTrace();
        }
        Log.d(TAG, "TaldaLiaProxy redialCache jsonObject=" + jsonObject);
        return state;
    }

    /***
     * sort参数
     * @param parameter
     * @return
     */
    private static String KeyValueSort(Map<String, String> parameter) throws UnsupportedEncodingException {

        // Joins the entries as key=value pairs separated by &, in QueryBuilder.KeyComparator order,
        // URL-encoding both sides as UTF-8. A null value keeps its key with an empty value: {b:"x
        // y", a:null} becomes "a=&b=x+y". No trailing & is written.
        StringBuilder sb = new StringBuilder();
        Map<String, String> resultMap = sortMapByKey(parameter);
        Set<Map.Entry<String, String>> entrys = resultMap.entrySet();
        for (Iterator<Map.Entry<String, String>> iterator = entrys.iterator(); iterator.hasNext(); ) {
            Map.Entry<String, String> e = iterator.next();
            // The separator is written only when another entry follows, so the last pair ends the
            // string.
            if (iterator.hasNext()) {
                sb.append(URLEncoder.encode(e.getKey().toString(), "UTF-8") + "=");
                sb.append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue().toString(), "UTF-8"));
                sb.append("&");
            } else {
                sb.append(URLEncoder.encode(e.getKey().toString(), "UTF-8") + "=");
                sb.append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue().toString(), "UTF-8"));
            }
        }

        Log.d(TAG, "generateRsaSign resort sb=" + sb.toString());
        return sb.toString();
    }

    /**
     * Same join as KeyValueSort, except that entries whose value is null or empty are dropped
     * entirely, key included. {c:"2 3", a:"", b:"1"} becomes "b=1&c=2+3". This is the form hashed
     * by generateShaSign.
     */
    private static String KeyValueSortForHW(Map<String, String> parameter) throws UnsupportedEncodingException {

        StringBuilder sb = new StringBuilder();
        Map<String, String> resultMap = sortMapByKey(parameter);
        Set<Map.Entry<String, String>> entrys = resultMap.entrySet();
        for (Iterator<Map.Entry<String, String>> iterator = entrys.iterator(); iterator.hasNext(); ) {
            Map.Entry<String, String> e = iterator.next();
            if (iterator.hasNext()) {
                // The check is made after the "has next" test. If the last entry is skipped, the
                // previous pair has already written its &, which the trim below removes.
                if (!TextUtils.isEmpty(e.getValue())) {
                    sb.append(URLEncoder.encode(e.getKey().toString(), "UTF-8") + "=");
                    sb.append(URLEncoder.encode(e.getValue().toString(), "UTF-8"));
                    sb.append("&");
                }
            } else {
                if (!TextUtils.isEmpty(e.getValue())) {
                    sb.append(URLEncoder.encode(e.getKey().toString(), "UTF-8") + "=");
                    sb.append(URLEncoder.encode(e.getValue().toString(), "UTF-8"));
                }
            }
        }

        String str = sb.toString();
        // Example: {a:"1", b:""} leaves "a=1&" after the loop, and this step trims it to "a=1" so
        // the hashed string matches the pairs actually included.
        if (str.charAt(str.length() - 1) == '&') {
            str = str.substring(0, str.length() - 1);
        }
        Log.d(TAG, "generateRsaSign resort str = " + str);
        return str;
    }

    /**
     * 获取sha签名
     *
     * @param parameter
     * @return java.lang.String
     */
    private static String generateShaSign(Map<String, String> parameter, String signKey) {
        // Hashes the sorted, empty-free query with the key appended directly, with no separator:
        // "b=1&c=2+3" followed by the key. An encoding failure returns "", and callers still send
        // the request with that empty sign.
        try {
            String encoded = KeyValueSortForHW(parameter);
            TaldaLiaLog.d("encoded = " + encoded);
            String sign = ShaEncryption.encode(encoded + signKey);
            return sign;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            TaldaLiaLog.e("exception = " + e);
        }
        return "";
    }

    /**
     * 获取SHA256签名
     *
     * @param parameter
     * @return
     */
    private static String generateSHA256Sign(Map<String, String> parameter, String signKey) {
        // Uses KeyValueSort, so empty values stay in the string as key=. The result is signed with
        // SHA256SignUtils, passing the key first and the data second. Any exception returns "".
        try {
            String encoded = KeyValueSort(parameter);
            TaldaLiaLog.d("encoded = " + encoded);
            String replace = encoded;
            // When the encoded text contains encoded braces, braces, quotes, colons and commas are
            // restored across the whole string. A JSON value such as ext is then signed in raw
            // form: "%7B%22a%22%3A1%7D" becomes {"a":1}. Without braces the encoded form is signed
            // as is.
            if (encoded.contains("%7B") || encoded.contains("%7D")) {
                replace = encoded.replace("%7B", "{")
                        .replace("%7D", "}")
                        .replace("%22", "\"")
                        .replace("%3A", ":")
                        .replace("%2C", ",");
            }
            TaldaLiaLog.d("replace  {} encoded  = " + replace);
            String sign = SHA256SignUtils.Sha256Sign(signKey, replace);
            return sign;
        } catch (Exception e) {
            e.printStackTrace();
            TaldaLiaLog.e("exception = " + e);
        }
        return "";
    }

    /**
     * 对hashMap根据Key进行排序
     *
     * @param map
     * @return java.util.Map<java.lang.String, java.lang.String>
     */
    private static Map<String, String> sortMapByKey(Map<String, String> map) {
        // A null map yields null; otherwise the entries (none for an empty map) are copied into a
        // TreeMap ordered by QueryBuilder.KeyComparator, and the caller's map is left untouched.
        if (map == null) {
            return null;
        }
        Map<String, String> sortMap = new TreeMap<String, String>(new QueryBuilder.KeyComparator());
        sortMap.putAll(map);
        return sortMap;
    }

    /**
     * 执行上层订单状态查询
     *
     * @param parameter
     * @return
     */
    public static String checkPayStatus(Map<String, String> parameter) {

        // Signs only orderId, channelID and ext with SHA-256 and TaldaLiaExtraConfig.PRIVATE_kEY,
        // then adds sign and signType. signType is added after signing, so it is outside the
        // signature. The result is the response text, or "" when an exception is thrown.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("orderId", parameter.get("orderId"));
        paramsMap.put("channelID", parameter.get("channelID"));
        paramsMap.put("ext", parameter.get("ext"));

        String sign = null;
        String checkPayStatusResponse = "";
        try {
            sign = TaldaLiaSDKExtraProxy.generateSHA256Sign(paramsMap, TaldaLiaExtraConfig.PRIVATE_kEY);
            paramsMap.put("sign", sign);
            TaldaLiaLog.d("sign = " + sign);

            paramsMap.put("signType", parameter.get("signType"));
            // The endpoint is derived by NativeUtils from the SDK's current environment server
            // URL, so it follows whatever environment TaldaLiaSDK reports at call time.
            checkPayStatusResponse = TaldaLiaHttpUtils.httpPost(NativeUtils.getCoreCheckPayStatusUrl(TaldaLiaSDK.getInstance().getEnvTaldaLiaServerURL()), paramsMap);
        } catch (Exception e) {
            TaldaLiaLog.d("e = " + e);
            e.printStackTrace();

        }
        return checkPayStatusResponse;
    }

    public static String huaWeiChannelADParameterReportProxy(Context context, AdParameter adParameter) throws JSONException {

        // Copies every AdParameter field into the request. Numeric getters are joined with "" and
        // so are never null, while string getters may be null and are then left out of the
        // signature. Compared with channelADParameterReportProxy, this map has no
        // rh_channel_master_sdk_name and no ad_extension.
        String adParameterReportUrl = TaldaLiaSDKExtraUrl.AD_PARAMETER_URL;
        Map<String, String> adParameterParams = new HashMap<>();
        adParameterParams.put("action_type" , adParameter.getAction_type()+"");
        adParameterParams.put("project_id" , adParameter.getProject_id()+"");
        adParameterParams.put("rh_channel" , adParameter.getRh_channel()+"");
        adParameterParams.put("rh_sub_channel" , adParameter.getRh_sub_channel()+"");
        adParameterParams.put("rh_app_id" , adParameter.getRh_app_id()+"");
        adParameterParams.put("rh_channel_master_id" , adParameter.getRh_channel_master_id()+"");
        adParameterParams.put("sdk_channel_id" , adParameter.getSdk_channel_id()+"");
        adParameterParams.put("sdk_app_id" , adParameter.getSdk_app_id()+"");
        adParameterParams.put("sdk_ad_channel_id" , adParameter.getSdk_ad_channel_id()+"");
        adParameterParams.put("package_name" , adParameter.getPackage_name());
        adParameterParams.put("imei" , adParameter.getImei());
        adParameterParams.put("dev_str" , adParameter.getDev_str());
        adParameterParams.put("oaid" , adParameter.getOaid());
        adParameterParams.put("android_id" , adParameter.getAndroid_id());
        adParameterParams.put("mac" , adParameter.getMac());
        adParameterParams.put("network" , adParameter.getNetwork()+"");
        adParameterParams.put("click_date" , adParameter.getClick_date());
        adParameterParams.put("install_date" , adParameter.getInstall_date());
        adParameterParams.put("referrer" , adParameter.getReferrer());
        adParameterParams.put("ad_director" , adParameter.getAd_director());
        adParameterParams.put("ad_id" , adParameter.getAd_id());
        adParameterParams.put("model" , adParameter.getModel());
        adParameterParams.put("manufacturer" , adParameter.getManufacturer());
        adParameterParams.put("os_ver" , adParameter.getOs_ver());
        adParameterParams.put("user_name" , adParameter.getUser_name());
        adParameterParams.put("user_id" , adParameter.getUser_id());
        adParameterParams.put("rh_user_id" , adParameter.getRh_user_id());
        adParameterParams.put("order_id" , adParameter.getOrder_id());
        adParameterParams.put("role_id" , adParameter.getRole_id());
        adParameterParams.put("role_lev" , adParameter.getRole_lev());
        adParameterParams.put("role_vip_lev" , adParameter.getRole_vip_lev());
        adParameterParams.put("role_name" , adParameter.getRole_name());
        adParameterParams.put("server_id" , adParameter.getServer_id());
        adParameterParams.put("server_name" , adParameter.getServer_name());
        adParameterParams.put("ts" , adParameter.getTs());

        TaldaLiaLog.d("adParameterReportProxy adParameterParams = " + adParameterParams.toString());

        try {
            String sign = TaldaLiaSDKExtraProxy.generateShaSign(adParameterParams, AD_REPORT_SIGN_KEY);
            adParameterParams.put("sign", sign);
            TaldaLiaLog.d("http params = " + adParameterParams.toString());

            String responseData = TaldaLiaHttpUtils.httpPost(adParameterReportUrl, adParameterParams);
            // A received body is returned verbatim. For action_type 1, a state of 1 also stores
            // the active device flag through PhoneStatusUtils, so the activation is remembered.
            if (responseData != null) {
                JSONObject jsonObjectAD = new JSONObject(responseData);
                int state = jsonObjectAD.optInt("state");

                // 如果是激活上报且上报返回结果为1，则标记已激活
                if (adParameter.getAction_type() == 1 && state == 1) {
                    PhoneStatusUtils.storeActiveDeviceFlag(context);
                }

                return responseData;
            } else {
                // A null response yields a synthetic body {"state":"-1","data":""}, and exceptions
                // yield "-999". Because org.json's optInt converts numeric strings, callers
                // reading state get -1 or -999 as an int.
                JSONObject jsonObjectAD = new JSONObject();
                jsonObjectAD.put("state", "-1");
                jsonObjectAD.put("data", "");
                return jsonObjectAD.toString();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception=" + e);
            e.printStackTrace();
            JSONObject jsonObjectAD = new JSONObject();
            jsonObjectAD.put("state", "-999");
            jsonObjectAD.put("data", "");
            return jsonObjectAD.toString();
        }
    }

    /***
     * 广告参数上报
     * @param context
     * @param adParameter
     * @return
     */
    public static String channelADParameterReportProxy(Context context, AdParameter adParameter) throws JSONException {

        // Same request as huaWeiChannelADParameterReportProxy, but posted to
        // TaldaLiaSDKExtraUrl.CHANNEL_AD_PARAMETER_URL_TEST and with two more fields. The activation
        // flag and the synthetic -1 and -999 bodies work the same way.
        String adParameterReportUrl = TaldaLiaSDKExtraUrl.CHANNEL_AD_PARAMETER_URL_TEST;
        Map<String, String> adParameterParams = new HashMap<>();
        adParameterParams.put("action_type" , adParameter.getAction_type()+"");
        adParameterParams.put("project_id" , adParameter.getProject_id()+"");
        adParameterParams.put("rh_channel" , adParameter.getRh_channel()+"");
        adParameterParams.put("rh_sub_channel" , adParameter.getRh_sub_channel()+"");
        adParameterParams.put("rh_app_id" , adParameter.getRh_app_id()+"");
        adParameterParams.put("rh_channel_master_id" , adParameter.getRh_channel_master_id()+"");
        // The value comes from getRh_channel_master_name but is sent under the key
        // rh_channel_master_sdk_name, and that key is the one that is signed.
        adParameterParams.put("rh_channel_master_sdk_name" , adParameter.getRh_channel_master_name() );
        adParameterParams.put("sdk_channel_id" , adParameter.getSdk_channel_id()+"");
        adParameterParams.put("sdk_app_id" , adParameter.getSdk_app_id()+"");
        adParameterParams.put("sdk_ad_channel_id" , adParameter.getSdk_ad_channel_id()+"");
        adParameterParams.put("package_name" , adParameter.getPackage_name());
        adParameterParams.put("imei" , adParameter.getImei());
        adParameterParams.put("dev_str" , adParameter.getDev_str());
        adParameterParams.put("oaid" , adParameter.getOaid());
        adParameterParams.put("android_id" , adParameter.getAndroid_id());
        adParameterParams.put("mac" , adParameter.getMac());
        adParameterParams.put("network" , adParameter.getNetwork()+"");
        adParameterParams.put("click_date" , adParameter.getClick_date());
        adParameterParams.put("install_date" , adParameter.getInstall_date());
        adParameterParams.put("referrer" , adParameter.getReferrer());
        adParameterParams.put("ad_director" , adParameter.getAd_director());
        adParameterParams.put("ad_id" , adParameter.getAd_id());
        adParameterParams.put("model" , adParameter.getModel());
        adParameterParams.put("manufacturer" , adParameter.getManufacturer());
        // Included only in this variant. A null or empty value is dropped from the signature by
        // KeyValueSortForHW.
        adParameterParams.put("ad_extension" , adParameter.getAd_extension());
        adParameterParams.put("os_ver" , adParameter.getOs_ver());
        adParameterParams.put("user_name" , adParameter.getUser_name());
        adParameterParams.put("user_id" , adParameter.getUser_id());
        adParameterParams.put("rh_user_id" , adParameter.getRh_user_id());
        adParameterParams.put("order_id" , adParameter.getOrder_id());
        adParameterParams.put("role_id" , adParameter.getRole_id());
        adParameterParams.put("role_lev" , adParameter.getRole_lev());
        adParameterParams.put("role_vip_lev" , adParameter.getRole_vip_lev());
        adParameterParams.put("role_name" , adParameter.getRole_name());
        adParameterParams.put("server_id" , adParameter.getServer_id());
        adParameterParams.put("server_name" , adParameter.getServer_name());
        adParameterParams.put("ts" , adParameter.getTs());

        TaldaLiaLog.d("adParameterReportProxy adParameterParams = " + adParameterParams.toString());

        try {
            String sign = TaldaLiaSDKExtraProxy.generateShaSign(adParameterParams, AD_REPORT_SIGN_KEY);
            adParameterParams.put("sign", sign);
            TaldaLiaLog.d("http params = " + adParameterParams.toString());

            String responseData = TaldaLiaHttpUtils.httpPost(adParameterReportUrl, adParameterParams);
            if (responseData != null) {
                JSONObject jsonObjectAD = new JSONObject(responseData);
                int state = jsonObjectAD.optInt("state");

                // 如果是激活上报且上报返回结果为1，则标记已激活
                if (adParameter.getAction_type() == 1 && state == 1) {
                    PhoneStatusUtils.storeActiveDeviceFlag(context);
                }

                return responseData;
            } else {
                JSONObject jsonObjectAD = new JSONObject();
                jsonObjectAD.put("state", "-1");
                jsonObjectAD.put("data", "");
                return jsonObjectAD.toString();
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception=" + e);
            e.printStackTrace();
            JSONObject jsonObjectAD = new JSONObject();
            jsonObjectAD.put("state", "-999");
            jsonObjectAD.put("data", "");
            return jsonObjectAD.toString();
        }
    }

    /**
     * 获取QQ群地址
     *
     * @return
     */
    public static String getQQGroupChatProxy(String channelID) {

        // Sends the app, channel, sub-channel, SDK version, device ID and ts, signed with a sha1
        // over the sorted query plus the app key. The transport is chosen by
        // TaldaLiaProxy.switchLoginWay, and the raw result text is returned.
        Map<String, String> queryParams = new HashMap<String, String>();
        String deviceStr = GUtils.getDeviceID(TaldaLiaSDK.getInstance().getContext());
        String sdkVersionCode = TaldaLiaSDK.getInstance().getRHSDKVersionCode();
        long millis = System.currentTimeMillis();
        long ts = millis / 1000;
        String timeStamp = "" + ts;
        queryParams.put("appID", TaldaLiaSDK.getInstance().getAppID() + "");
        queryParams.put("channelID", TaldaLiaSDK.getInstance().getCurrChannelId() + "");
        queryParams.put("subChannelID", TaldaLiaSDK.getInstance().getSubChannelId() + "");
        queryParams.put("sdkVersionCode", sdkVersionCode);
        queryParams.put("deviceID", deviceStr);
        queryParams.put("ts", timeStamp);

        // 遍历参数中的value和key，计算sign
        StringBuilder sb = new StringBuilder();
        String encryptStr = QueryBuilder.buildQuery(queryParams);
        // The signed string must contain a literal * wherever the encoder emitted %2A. This is
        // done only for the signature; the values in the map are not changed.
        if (encryptStr.contains("%2A")) {
            encryptStr = encryptStr.replace("%2A", "*");
        }
        sb.append(encryptStr);
        sb.append(TaldaLiaSDK.getInstance().getAppKey());
        String signSource = sb.toString();
        // The hash input is the sorted, encoded query immediately followed by the app key.
        // Lower-casing makes the sent sign independent of the hex case NativeUtils returns.
        String hashKey = NativeUtils.sha1Encrypt(TaldaLiaSDK.getInstance().getContext(), signSource);
        hashKey = hashKey.toLowerCase();
        queryParams.put("sign", hashKey);

        // extension is added after the sign, so the channel ID passed in is sent but not covered
        // by the signature.
        queryParams.put("extension", channelID);

        String url = TaldaLiaSDK.getInstance().getQQGroupChatURL();
        // This pair is used only by the default branch, where tryRequest receives the primary URL
        // first and the spare URL second.
        String[] urls = {url, TaldaLiaSDK.getInstance().getSpareQQGroupChatURL()};

        // 请求渠道后端
        String resultData = "";
        // Mode 1 is GET on the primary URL, 2 is POST on the primary, 3 is GET on the spare and 4
        // is POST on the spare. Any other value goes through tryRequest over both URLs.
        switch (TaldaLiaProxy.switchLoginWay) {
            case 1:
                resultData = TaldaLiaHttpUtils.httpGet(TaldaLiaSDK.getInstance().getQQGroupChatURL(), queryParams);
                break;
            case 2:
                resultData = TaldaLiaHttpUtils.httpPost(TaldaLiaSDK.getInstance().getQQGroupChatURL(), queryParams);
                break;
            case 3:
                resultData = TaldaLiaHttpUtils.httpGet(TaldaLiaSDK.getInstance().getSpareQQGroupChatURL(), queryParams);
                break;
            case 4:
                resultData = TaldaLiaHttpUtils.httpPost(TaldaLiaSDK.getInstance().getSpareQQGroupChatURL(), queryParams);
                break;
            default:
                resultData = TaldaLiaHttpUtils.tryRequest(urls, queryParams);
                break;
        }

        Log.d("TaldaLiaSDK", "getQQGroupChatProxy resultData= " + resultData);
        return resultData;
    }

    /**
     * 从渠道后端查询包信息
     *
     * @return
     */
    public static String getPackageInfoProxy() {
        // In a test project with a non-empty server URL, the static package config URL is set to
        // its index 0 variant, whether or not the URL ends with "/". Any exception here is
        // swallowed and the request continues.
        try {
            boolean isTestProject = LayoutUtils.getInstance().isTestProject(TaldaLiaSDK.getInstance().getApplication());
            if (isTestProject) {
                String taldaLiaServerUrl = LayoutUtils.getTaldaLiaServerUrl(TaldaLiaSDK.getInstance().getContext());
                if (!TextUtils.isEmpty(taldaLiaServerUrl)) {
                    if (taldaLiaServerUrl.endsWith("/")) {
                        URL_GET_PACKAGE_INFO = NativeUtils.getCorePackageConfigUrl(0);
                    } else {
                        URL_GET_PACKAGE_INFO = NativeUtils.getCorePackageConfigUrl(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the test-project step, so in a dev environment the DEV field wins, and the
        // assignment persists for later calls.
        if (MidUtils.getInstance().isDevEnv())
            URL_GET_PACKAGE_INFO = URL_GET_PACKAGE_INFO_DEV;

        Map<String, String> queryParams = new HashMap<String, String>();
        // The device ID is the fixed text "mock", not a real identifier, and it is included in the
        // signed query like any other value.
        String deviceStr = "mock";

        String sdkVersionCode = TaldaLiaSDK.getInstance().getRHSDKVersionCode();
        long millis = System.currentTimeMillis();
        long ts = millis / 1000;

        String timeStamp = "" + ts;
        queryParams.put("appID", TaldaLiaSDK.getInstance().getAppID() + "");
        queryParams.put("channelID", TaldaLiaSDK.getInstance().getCurrChannelId() + "");
        queryParams.put("subChannelID", TaldaLiaSDK.getInstance().getSubChannelId() + "");
        queryParams.put("sdkVersionCode", sdkVersionCode);
        queryParams.put("deviceID", deviceStr);
        queryParams.put("ts", timeStamp);

        String packageUniqueId = null;
        try {
            // Derives the package ID from the META-INF JSON. Platform "[1]" gives
            // app_id_sc_channel_id, so app_id 12 with sc_channel_id 34 gives "12_34". Platform
            // "[2]" gives "2_34". Any other platform, a missing key or malformed JSON leaves it
            // null.
            JSONObject jsonObject = new JSONObject(MidUtils.getMetaInfData(TaldaLiaSDK.getInstance().getContext(), META_INF_INFO));
            String platform = jsonObject.getString("platform");
            if (platform.equals("[1]")) {
                packageUniqueId = jsonObject.getString("app_id") + "_" + jsonObject.getString("sc_channel_id");
            } else if (platform.equals("[2]")) {
                packageUniqueId = "2_" + jsonObject.getString("sc_channel_id");
            }
            TaldaLiaLog.d("getPackageInfoProxy read packageUniqueId: " + packageUniqueId);
        } catch (JSONException e) {
            Log.e("TaldaLiaSDK", "getPackageInfoProxy json error: " + e.getMessage());
            e.printStackTrace();
        }

        // appIDChannelID is added before signing, so when present it is covered by the sign. When
        // null or empty it is neither sent nor signed.
        if (!TextUtils.isEmpty(packageUniqueId))
            queryParams.put("appIDChannelID", packageUniqueId);

        // 遍历参数中的value和key，计算sign
        StringBuilder sb = new StringBuilder();
        String encryptStr = QueryBuilder.buildQuery(queryParams);
        if (encryptStr.contains("%2A")) {
            encryptStr = encryptStr.replace("%2A", "*");
        }
        sb.append(encryptStr);
        sb.append(TaldaLiaSDK.getInstance().getAppKey());
        String signSource = sb.toString();
        String hashKey = NativeUtils.sha1Encrypt(TaldaLiaSDK.getInstance().getContext(), signSource);
        hashKey = hashKey.toLowerCase();
        queryParams.put("sign", hashKey);

        // The request goes to the URLs configured in TaldaLiaSDK, not to the static
        // URL_GET_PACKAGE_INFO fields adjusted above.
        String url = TaldaLiaSDK.getInstance().getPackageInfoURL();
        String spareUrl = TaldaLiaSDK.getInstance().getSparePackageInfoURL();
        String[] urls = {url, spareUrl};

        // 请求渠道后端
        String resultData = "";
        TaldaLiaLog.d("TaldaLiaProxy.switchLoginWay is " + TaldaLiaProxy.switchLoginWay);
        // Same transport selection as getQQGroupChatProxy: 1 to 4 pick GET or POST on the primary
        // or spare URL, and any other value uses tryRequest over both.
        switch (TaldaLiaProxy.switchLoginWay) {
            case 1:
                resultData = TaldaLiaHttpUtils.httpGet(TaldaLiaSDK.getInstance().getPackageInfoURL(), queryParams);
                break;
            case 2:
                resultData = TaldaLiaHttpUtils.httpPost(TaldaLiaSDK.getInstance().getPackageInfoURL(), queryParams);
                break;
            case 3:
                resultData = TaldaLiaHttpUtils.httpGet(TaldaLiaSDK.getInstance().getSparePackageInfoURL(), queryParams);
                break;
            case 4:
                resultData = TaldaLiaHttpUtils.httpPost(TaldaLiaSDK.getInstance().getSparePackageInfoURL(), queryParams);
                break;
            default:
                resultData = TaldaLiaHttpUtils.tryRequest(urls, queryParams);
                break;
        }
        Log.d("TaldaLiaSDK", "getPackageInfoProxy resultData= " + resultData);
        return resultData;
    }

    /***
     * 请求虚拟支付结果
     * @return
     */
    public static String payReportPollingProxy() {

        // Queries the virtual pay result for the current user. The dev URL is copied into the
        // static release field the first time a dev environment is seen. Any failure, such as
        // unreadable META-INF JSON or a missing user token, returns "".
        String resultData = "";
        if (MidUtils.getInstance().isDevEnv())
            URL_QUERY_VIRTUAL_PAY = URL_QUERY_VIRTUAL_PAY_DEV;
        try {
            Map<String, String> queryParams = new HashMap<String, String>();
            String jsonString = MidUtils.getMetaInfData(TaldaLiaSDK.getInstance().getContext(), META_INF_INFO);
            JSONObject jsonObject = new JSONObject(jsonString);

            JSONObject extraJsonObject = new JSONObject();
            // getJSONObject throws if ad_extension is missing or is not an object, which ends in
            // the catch. A missing game_id inside it gives "" through optString.
            String adExtension = jsonObject.getJSONObject("ad_extension").optString("game_id");
            extraJsonObject.put("game_id", adExtension);
            extraJsonObject.put("account_id", TaldaLiaSDK.getInstance().getUToken().getUserID());

            // The platform string is passed exactly as stored, for example "[1]", and ext is the
            // serialized JSON {game_id, account_id}, so both are signed as text.
            queryParams.put("upload_platform", jsonObject.getString("platform"));
            queryParams.put("ext", extraJsonObject.toString());
            queryParams.put("ts", String.valueOf(System.currentTimeMillis() / 1000));

            // Signed by generateShaSign with the same ad report key as the legacy uploads.
            String urlSign = generateShaSign(queryParams, AD_REPORT_SIGN_KEY);
            queryParams.put("sign", urlSign);
            resultData = TaldaLiaHttpUtils.httpPost(URL_QUERY_VIRTUAL_PAY, queryParams);
        } catch (Exception e) {
            TaldaLiaLog.w("payReportPollingProxy error: " + e.getMessage());
            e.printStackTrace();
        }
        return resultData;
    }

    // 上报app开始启动事件
    public static String reportAppStartProxy() {
        // Reports app start with OS, device, distinct ID and package IDs, signed with
        // DEVICE_REPORT_SIGN_KEY and POSTed to the dev or release start URL. Any exception in the
        // outer block makes the method return "".
        try {
            Map<String, String> queryParams = new HashMap<String, String>();

            long millis = System.currentTimeMillis();
            long ts = millis / 1000;
            String timeStamp = "" + ts;

            queryParams.put("os_type", "1");
            queryParams.put("os_version", ApplicationInformationUtils.getInstance().getOsVer());
            queryParams.put("current_country", "internal");
            // A failure reading EFFECT_PROJECT_ID from the channel info throws out to the outer
            // catch, so no report is sent and "" is returned.
            queryParams.put("developer_app_id", TaldaLiaSDK.getInstance().getChannelInfo().getString("EFFECT_PROJECT_ID"));
            queryParams.put("distinct_id", ApplicationInformationUtils.getInstance().getDevStr(TaldaLiaSDK.getInstance().getContext()));
            queryParams.put("device_model", SyStemDataUtils.getSystemModel());
            queryParams.put("manufacturer", SyStemDataUtils.getDeviceBrand());
            // Settings.Global.DEVICE_NAME exists only from API 25 (N_MR1), so older devices never
            // send device_name. Errors inside this block are caught locally, and the report
            // continues without the name.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                try {
                    String deviceName = Settings.Global.getString(TaldaLiaSDK.getInstance().getContext().getContentResolver(), Settings.Global.DEVICE_NAME);
                    // For one manufacturer, compared in lower case, an empty global device name
                    // falls back to the system setting "system_device_name". When that value is
                    // found, it is also shown in a long Toast.
                    if (Build.MANUFACTURER.toLowerCase().equals("nubia") && TextUtils.isEmpty(deviceName)) {
                        String nubiaDeviceName = Settings.System.getString(TaldaLiaSDK.getInstance().getContext().getContentResolver(), "system_device_name");
                        if (!TextUtils.isEmpty(nubiaDeviceName)) {
                            Toast.makeText(
                                    TaldaLiaSDK.getInstance().getContext(),
                                    "nubia devices name\n1: " + nubiaDeviceName + "\n2: " + nubiaDeviceName,
                                    Toast.LENGTH_LONG).show();
                            deviceName = nubiaDeviceName;
                        }
                    }
                    // An empty name is left out, so device_name appears in the request and its
                    // signature only when a value was found.
                    if (!TextUtils.isEmpty(deviceName)) {
                        queryParams.put("device_name", deviceName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            queryParams.put("ts", timeStamp);

            try {
                JSONObject jsonObject = new JSONObject(MidUtils.getMetaInfData(TaldaLiaSDK.getInstance().getContext(), META_INF_INFO));
                // Missing keys are sent as "0" through optString. A JSONException while parsing
                // skips both keys, and the request still proceeds.
                queryParams.put("app_id", jsonObject.optString("app_id", "0"));
                queryParams.put("channel_id", jsonObject.optString("sc_channel_id", "0"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject extraJsonObject = new JSONObject();
            try {
                // The extra object is serialized to a JSON string and signed as an ordinary value.
                // A put failure leaves whatever fields were already added.
                extraJsonObject.put("rh_appid", TaldaLiaSDK.getInstance().getAppID());
                extraJsonObject.put("hardware_model", PhoneStatusUtils.getHardwareModel());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            queryParams.put("extra", extraJsonObject.toString());

            // 遍历参数中的value和key，计算sign
            StringBuilder sb = new StringBuilder();
            String encryptStr = QueryBuilder.buildQuery(queryParams);
            if (encryptStr.contains("%2A")) {
                encryptStr = encryptStr.replace("%2A", "*");
            }
            sb.append(encryptStr);
            // The hash input is the encoded query immediately followed by DEVICE_REPORT_SIGN_KEY,
            // and the sha1 result is lower-cased before being sent as sign.
            sb.append(DEVICE_REPORT_SIGN_KEY);
            String hashKey = NativeUtils.sha1Encrypt(TaldaLiaSDK.getInstance().getContext(), sb.toString());
            hashKey = hashKey.toLowerCase();
            queryParams.put("sign", hashKey);

            // 请求
            String resultData;
            // The URL is chosen per call from two final-by-use fields, so unlike the package info
            // and virtual pay paths, no static state changes.
            if (MidUtils.getInstance().isDevEnv()) {
                resultData = TaldaLiaHttpUtils.httpPost(URL_REPORT_START_DEV, queryParams);
            } else {
                resultData = TaldaLiaHttpUtils.httpPost(URL_REPORT_START, queryParams);
            }
            Log.d("TaldaLiaSDK", "reportAppStart sign= " + hashKey + ", result= " + resultData);
            return resultData;
        } catch (Exception e) {
            Log.e("TaldaLiaSDK", "server reportAppStart exception.", e);
            e.printStackTrace();
        }

        return "";
    }

    // 查询设备评分
    public static String queryDeviceScoreProxy(String tier) {
        // Asks for a device score for the given tier. It sends model, brand, hardware model,
        // distinct ID, ts and an emulator flag ("1" when EmulatorUtils reports an emulator,
        // otherwise "0"), signs them like reportAppStartProxy and uses GET. Exceptions return "".
        try {
            Map<String, String> queryParams = new HashMap<String, String>();

            long millis = System.currentTimeMillis();
            long ts = millis / 1000;
            String timeStamp = "" + ts;

            queryParams.put("device_model", SyStemDataUtils.getSystemModel());
            queryParams.put("manufacturer", SyStemDataUtils.getDeviceBrand());
            queryParams.put("hardware_model", PhoneStatusUtils.getHardwareModel());
            queryParams.put("distinct_id", ApplicationInformationUtils.getInstance().getDevStr(TaldaLiaSDK.getInstance().getContext()));
            // tier is sent exactly as passed. A null tier is stored in the map, and how it is
            // encoded depends on QueryBuilder.
            queryParams.put("tier", tier);
            queryParams.put("ts", timeStamp);
            queryParams.put("is_simulator", EmulatorUtils.isEmulator(TaldaLiaSDK.getInstance().getContext()) ? "1" : "0");

            // 遍历参数中的value和key，计算sign
            StringBuilder sb = new StringBuilder();
            String encryptStr = QueryBuilder.buildQuery(queryParams);
            if (encryptStr.contains("%2A")) {
                encryptStr = encryptStr.replace("%2A", "*");
            }
            sb.append(encryptStr);
            sb.append(DEVICE_REPORT_SIGN_KEY);
            String hashKey = NativeUtils.sha1Encrypt(TaldaLiaSDK.getInstance().getContext(), sb.toString());
            hashKey = hashKey.toLowerCase();
            queryParams.put("sign", hashKey);

            // 请求
            String resultData;
            if (MidUtils.getInstance().isDevEnv()) {
                resultData = TaldaLiaHttpUtils.httpGet(URL_GET_DEVICE_SCORE_DEV, queryParams);
            } else {
                resultData = TaldaLiaHttpUtils.httpGet(URL_GET_DEVICE_SCORE, queryParams);
            }
            Log.d("TaldaLiaSDK", "queryDeviceScoreProxy sign= " + hashKey + ", result= " + resultData);
            return resultData;
        } catch (Exception e) {
            Log.e("TaldaLiaSDK", "server queryDeviceScoreProxy exception.", e);
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 从渠道后端查询分发包信息
     *
     * @return
     */
    public static String queryDistributeConfig() {

        // Sends app ID, channel ID, SDK version, ts and pack_distribute, built as
        // app_id_sc_channel_id from the META-INF JSON, for example "12_34". It is signed with the
        // app key, and the response is returned, or "" on any exception.
        String resultData = "";
        try {
            Map<String, String> queryParams = new HashMap<String, String>();
            queryParams.put("appID", String.valueOf(TaldaLiaSDK.getInstance().getAppID()));
            queryParams.put("channelID", String.valueOf(TaldaLiaSDK.getInstance().getCurrChannelId()));
            queryParams.put("sdkVersionCode", TaldaLiaSDK.getInstance().getRHSDKVersionCode());
            queryParams.put("ts", String.valueOf(System.currentTimeMillis() / 1000));

            JSONObject jsonObject = new JSONObject(MidUtils.getMetaInfData(TaldaLiaSDK.getInstance().getContext(), META_INF_INFO));
            // getString throws when either key is missing, so no request is sent and "" is
            // returned; getPackageInfoProxy treats the same keys as optional.
            queryParams.put("pack_distribute", jsonObject.getString("app_id") + "_" + jsonObject.getString("sc_channel_id"));

            // 遍历参数中的value和key，计算sign
            StringBuilder sb = new StringBuilder();
            String encryptStr = QueryBuilder.buildQuery(queryParams);
            if (encryptStr.contains("%2A")) {
                encryptStr = encryptStr.replace("%2A", "*");
            }
            sb.append(encryptStr);
            sb.append(TaldaLiaSDK.getInstance().getAppKey());
            String signSource = sb.toString();
            String hashKey = NativeUtils.sha1Encrypt(TaldaLiaSDK.getInstance().getContext(), signSource);
            hashKey = hashKey.toLowerCase();
            queryParams.put("sign", hashKey);

            if (MidUtils.getInstance().isDevEnv()) {
                resultData = TaldaLiaHttpUtils.httpPost(URL_GET_DISTRIBUTE_CONFIG_DEV, queryParams);
            } else {
                resultData = TaldaLiaHttpUtils.httpPost(URL_GET_DISTRIBUTE_CONFIG, queryParams);
            }
            Log.d("TaldaLiaSDK", "queryDistributeConfig sign= " + hashKey + ", result= " + resultData);
        } catch (Exception e) {
            Log.e("TaldaLiaSDK", "queryDistributeConfig exception.", e);
            e.printStackTrace();
        }

        return resultData;
    }

    /**
     * 从渠道后端根据版本检测资源开关
     *
     * @return
     */
    public static String checkResourcesSwitchProxy() {

        // 组装参数
        Map<String, String> queryParams = new HashMap<String, String>();
        // Asks whether resources are enabled for this game version. It sends OS type "1", app,
        // channel, sub-channel, SDK version, the installed versionCode and ts, signed with the app
        // key, as a GET to a URL derived from the environment server URL.
        String sdkVersionCode = TaldaLiaSDK.getInstance().getRHSDKVersionCode();
        long millis = System.currentTimeMillis();
        long ts = millis / 1000;
        String timeStamp = "" + ts;
        // Stays -1 when the package lookup fails, and is then sent as "-1" in gameVersionCode.
        int versionCode = -1;
        try {

            PackageInfo pi = TaldaLiaSDK.getInstance().getContext().getPackageManager().getPackageInfo(TaldaLiaSDK.getInstance().getContext().getPackageName(), 0);
            // The integer versionCode field is read from the PackageInfo of this app's own
            // package, using flags 0.
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        queryParams.put("osType", "1");
        queryParams.put("appID", String.valueOf(TaldaLiaSDK.getInstance().getAppID()));
        queryParams.put("channelID", String.valueOf(TaldaLiaSDK.getInstance().getCurrChannelId()));
        queryParams.put("subChannelID", String.valueOf(TaldaLiaSDK.getInstance().getSubChannelId()));
        queryParams.put("sdkVersionCode", sdkVersionCode);
        queryParams.put("gameVersionCode", String.valueOf(versionCode));
        queryParams.put("ts", timeStamp);

        // 遍历参数中的value和key，计算sign
        StringBuilder sb = new StringBuilder();
        String encryptStr = QueryBuilder.buildQuery(queryParams);
        if (encryptStr.contains("%2A")) {
            encryptStr = encryptStr.replace("%2A", "*");
        }
        sb.append(encryptStr);
        sb.append(TaldaLiaSDK.getInstance().getAppKey());
        String signSource = sb.toString();
        String hashKey = NativeUtils.sha1Encrypt(TaldaLiaSDK.getInstance().getContext(), signSource);
        hashKey = hashKey.toLowerCase();
        queryParams.put("sign", hashKey);

        // NativeUtils builds the endpoint from the environment server URL, so the target follows
        // the SDK's current environment.
        String url = NativeUtils.getCoreArtSourceConfigUrl(TaldaLiaSDK.getInstance().getEnvTaldaLiaServerURL());

        // 请求渠道后端
        String resultData = TaldaLiaHttpUtils.httpGet(url, queryParams);
        Log.d("TaldaLiaSDK", "checkResourcesSwitchProxy resultData= " + resultData);
        return resultData;
    }

    /**
     * Runs generateSHA256Sign on a sample order outside Android. Because ext is a JSON string, the
     * brace and quote restoration branch in generateSHA256Sign is exercised.
     */
    public static void main(String[] args) {
        Map<String, String> parameter = new HashMap<>();
        parameter.put("orderId", "201214110912301736");
        parameter.put("channelID", "69");
        JSONObject ext = new JSONObject();
        try {
            ext.put("applyNo", "5002869570");
            ext.put("merchNo", "501587");
        } catch (Exception e) {
            e.printStackTrace();
        }
        parameter.put("ext", ext.toString());
        String sign = generateSHA256Sign(parameter, TaldaLiaExtraConfig.PRIVATE_kEY);
    }
}
