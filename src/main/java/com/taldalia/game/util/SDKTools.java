/*
 * Reads channel and ad settings for the game layer. getAppointParams looks up one key in a
 * properties asset, which Util.getAssetPropConfig reads again on every call. The static getters
 * parse the text that Util.getChannel takes from META-INF/LeLanADConfig.json inside the APK and
 * caches, and each returns "" when that text does not parse. Two checks complete it: one reads the
 * SDK's server environment value and one scans a platform string for the digit 1.
 */
package com.taldalia.game.util;

import android.content.Context;
import android.text.TextUtils;

import com.taldalia.sdk.SDKParams;
import com.taldalia.sdk.TaldaLiaSDK;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKTools {
    private static SDKTools instance = null;

    public static SDKTools getInstance(){
        if(instance == null){
            instance = new SDKTools();
        }
        return instance;
    }

    private SDKParams getSDKParams(Context context) {
        Map<String, String> channelConfig = Util.getAssetPropConfig(context, "taldalia_channel_config.properties");
        return new SDKParams(channelConfig);
    }

    /**
     * Returns "" both when the key is absent and when its value is null, so callers cannot tell a
     * missing key from an empty one; getSDKParams keeps nothing, so the asset is parsed anew each
     * time.
     */
    public String getAppointParams(Context context, String appoint) {
        SDKParams sdkParams = getSDKParams(context);
        if(!sdkParams.contains(appoint)){
            return "";
        }
        if (sdkParams.getString(appoint) == null) {
            return "";
        }
        return sdkParams.getString(appoint);
    }

    public static String getADChannelIDFromJSON(Context context) {
        String result = "";
        try {
            // Text that is not a JSON object throws JSONException and the method returns "".
            // optInt yields 0 for a missing or non-numeric key, so a file without ad_channel_id
            // gives "0", not "".
            JSONObject jsonObject = new JSONObject(Util.getChannel(context, "META-INF/LeLanADConfig.json"));
            result = jsonObject.optInt("ad_channel_id") + "";
        } catch (JSONException e) {
        }
        return result;
    }

    public static String getDPChannelIDFromJSON(Context context) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(Util.getChannel(context, "META-INF/LeLanADConfig.json"));
            result = jsonObject.optInt("sc_channel_id") + "";
        } catch (JSONException e) {
        }
        return result;
    }

    public static String getAPChannelIDFromJSON(Context context) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(Util.getChannel(context, "META-INF/LeLanADConfig.json"));
            result = jsonObject.optInt("app_id") + "";
        } catch (JSONException e) {
        }
        return result;
    }

    public static String getADExtensionFromJSON(Context context) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(Util.getChannel(context, "META-INF/LeLanADConfig.json"));
            // optString gives "" for a missing key, so a missing key and an unparsable file both
            // end as "".
            result = jsonObject.optString("ad_extension");
        } catch (JSONException e) {
        }
        return result;
    }

    public static String getProjectIdFromJSON(Context context) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(Util.getChannel(context, "META-INF/LeLanADConfig.json"));
            result = jsonObject.optString("project_id");
        } catch (JSONException e) {
        }
        return result;
    }

    public static String getPlatformFromJSON(Context context) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(Util.getChannel(context, "META-INF/LeLanADConfig.json"));
            result = jsonObject.optString("platform");
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Any nonzero value from getEnvTaldaLiaServerURL counts as true.
     */
    public boolean judgeEnvironment(Context context) {
        int env = TaldaLiaSDK.getInstance().getEnvTaldaLiaServerURL();
        if (env == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true for null or empty input. Otherwise the brackets are removed and each remaining
     * character is checked on its own, so a '1' anywhere counts: "[0,1]" and "[10]" give true,
     * "[0,2]" gives false.
     */
    public boolean judgeMarketPlat(String platform) {
        if (!TextUtils.isEmpty(platform)) {
            platform = platform.replace("[", "").replace("]", "");
            char[] values = platform.toCharArray();
            for (int i = 0; i < values.length; i++) {
                if ("1".equals(String.valueOf(values[i]))) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

}
