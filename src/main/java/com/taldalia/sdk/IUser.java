/*
 * Contract for the user plug-in, which declares plug-in type 1. It covers the login, logout and
 * exit flows, channel identifiers, anti-addiction, age, real-name and phone-binding checks,
 * submission of role data, and open-ended extension calls keyed by id and value.
 */
package com.taldalia.sdk;

import android.content.Context;

import org.json.JSONObject;

public interface IUser extends IPlugin {
    int PLUGIN_TYPE = 1;

    void login();

    void logout();

    void exit();

    void switchLogin();

    void extEventFunc(String data);

    String getCurrChannel(Context context);

    String getSubChannel(Context context);

    String getChannelDealer(Context context);

    void queryAntiAddiction();

    void queryAge(int versionCode);

    void realName();

    void realNameRegister();

    void submitExtraData(UserExtraData data);

    /**
     * Takes a JSON query and returns the status as a string, not through a callback.
     */
    String querySwitchStatus(JSONObject object);

    void queryBindPhone(int versionCode);

    void scanningFunction(Context context, String params);

    void queryProducts();

    void loginCustom(String account);

    String parameterObtainInterface(Context context, int id, String value);

    String getADParams(Context context);

    void postGiftCode(String giftCode);

    boolean showAccountCenter();

    void SpecialPrivilegeDetection(int versionCode);

    void extendedFunctionInterface(Context context, int id, String value);

    void userExtraMethodEntrance(int versionCode);
}
