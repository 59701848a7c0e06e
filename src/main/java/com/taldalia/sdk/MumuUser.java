/*
 * Channel user plugin whose constructor starts the MumuSDK setup flow with the channel info from
 * TaldaLiaSDK. Login, logout, switch, exit, role events, age and real-name queries are forwarded
 * to the MumuSDK singleton. Channel ids come from TaldaLiaSDK, and extended function calls go to
 * TaldaLiaPlugins. The remaining interface methods are empty or return null or false.
 */
package com.taldalia.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.taldalia.sdk.extension.plugin.TaldaLiaPlugins;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.taldalia.sdk.utils.Arrays;

import org.json.JSONObject;

public class MumuUser implements IUser {
    private final static String TAG = "ToutiaoUser";
    /**
     * isSupportMethod answers true only for these exact strings. A name absent here is reported as
     * unsupported even when the class implements that method.
     */
    private String[] supportedMethods = {"login", "switchLogin","logout","exit","getCurrChannelId","getSubChannelId","submitExtraData"};
    /**
     * The context argument is not used. An exception from initSDK is printed and swallowed, so the
     * plugin is still constructed even if setup did not finish.
     */
    public MumuUser(Activity context) {
        try {
            MumuSDK.getInstance().initSDK(TaldaLiaSDK.getInstance().getChannelInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSupportMethod(String method) {
        return Arrays.contain(supportedMethods, method);
    }

    @Override
    public void exit() {
        MumuSDK.getInstance().exit();
    }

    @Override
    public void login() {
        MumuSDK.getInstance().login();
    }

    @Override
    public void logout() {
        // Routes through MumuSDK.logout, which calls exit, so logout starts the channel quit flow
        // rather than a channel logout.
        MumuSDK.getInstance().logout();
    }

    @Override
    public void extEventFunc(String data) {
        MumuSDK.getInstance().extEventFunc(data);
    }

    @Override
    public void switchLogin() {
        // Forwards to switchLgoin, which clears the login flag and asks the channel to log out.
        MumuSDK.getInstance().switchLgoin();
    }

    @Override
    public String getCurrChannel(Context context) {
        Log.e(TAG, "getCurrChannel CurrChannel=" + TaldaLiaSDK.getInstance().getCurrChannelId());
        // Concatenating with an empty string turns the id into text, so an id of 42 is returned as
        // "42".
        return "" + TaldaLiaSDK.getInstance().getCurrChannelId();
    }

    @Override
    public String getSubChannel(Context context) {
        Log.e(TAG, "getSubChannel SubChannelId=" + TaldaLiaSDK.getInstance().getSubChannelId());
        return "" + TaldaLiaSDK.getInstance().getSubChannelId();
    }

    @Override
    public String getChannelDealer(Context context) {
        // A fixed value, independent of the dealer name that cacheChannelInfo reads from channel
        // info for tracking.
        return "toutiao";
    }

    @Override
    public void queryAntiAddiction() {
    }

    @Override
    public void queryAge(int versionCode) {
        // The versionCode argument is not passed on; MumuSDK only logs that age queries are
        // unsupported.
        MumuSDK.getInstance().queryAge();
    }

    @Override
    public void realName() {
        MumuSDK.getInstance().realName();
    }

    @Override
    public void realNameRegister() {
    }

    @Override
    public void submitExtraData(UserExtraData data) {
    }

    @Override
    public String querySwitchStatus(JSONObject object) {
        return null;
    }

    @Override
    public void queryBindPhone(int versionCode) {

    }

    @Override
    public void scanningFunction(Context context, String params) {
        TaldaLiaLog.d("scanningFunction " + params);
    }

    @Override
    public void queryProducts() {
    }

    @Override
    public void loginCustom(String account) {
    }

    @Override
    public String parameterObtainInterface(Context context, int id, String value) {
        return null;
    }

    @Override
    public String getADParams(Context context) {
        return null;
    }

    @Override
    public void postGiftCode(String giftCode) {
    }

    @Override
    public boolean showAccountCenter() {
        return false;
    }

    @Override
    public void SpecialPrivilegeDetection(int versionCode) {

    }

    /**
     * Logs the call, then passes context, id and value unchanged to
     * TaldaLiaPlugins.handleExtendedFunction.
     */
    @Override
    public void extendedFunctionInterface(Context context,int id, String value) {
        //扩展接口
        TaldaLiaLog.d("LeLanUser.extendedFunctionInterface() code=" + id+" msg="+value);

        //转发通知
        TaldaLiaPlugins.getInstance().handleExtendedFunction(context,id,value);
    }

    @Override
    public void userExtraMethodEntrance(int versionCode) {
    }

}
