package com.taldalia.game;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.taldalia.game.bean.AdParameter;
import com.taldalia.game.util.SDKTools;
import com.taldalia.game.util.SharedPreferencesUtils;
import com.taldalia.game.util.TrackerUtils;
import com.taldalia.game.util.Util;
import com.taldalia.game.util.net.RequestProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Game data for ad attribution: reports game events as ad action reports, and gives the ad
 * parameters other requests carry.
 */
public class IntegratedataSDK {
    private static final String TAG = "SyUploadSDK_Integrate";
    private static IntegratedataSDK instance;

    private IntegratedataSDK() {
    }

    public static IntegratedataSDK getInstance() {
        if (instance == null) {
            synchronized (IntegratedataSDK.class) {
                if (instance == null) {
                    instance = new IntegratedataSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Sends one game event as an ad action report and returns the server's state. Until the
     * device fingerprint (dev_str) is known the event is queued in TrackerUtils instead, and
     * "" is returned; TrackerUtils.uploadTracker sends the queue once it is known.
     */
    public String reportGameData(Context context, HashMap<String, String> trackerMap, String gameJson) {
        String devStr = (String) SharedPreferencesUtils.getParam(context, "dev_str", "");
        if (TextUtils.isEmpty(devStr)) {
            TrackerUtils.getInstance().addTracker(trackerMap, gameJson);
            return "";
        }
        Map<String, String> values = new HashMap<>(trackerMap);
        if (!TextUtils.isEmpty(gameJson) && TextUtils.isEmpty(values.get("ext"))) {
            values.put("ext", gameJson);
        }
        String state = RequestProxy.dataReport(context, devStr, new AdParameter(values));
        Log.d(TAG, "reportGameData state=" + state);
        return state;
    }

    /**
     * The ad parameters as one JSON text: the channel ids of META-INF/LeLanADConfig.json, the
     * device ids, then the given fields (a null map adds none).
     */
    public String getUploadParamstoJson(Context context, Map<String, String> params) {
        JSONObject json = new JSONObject();
        try {
            json.put("project_id", SDKTools.getProjectIdFromJSON(context));
            json.put("sdk_channel_id", SDKTools.getDPChannelIDFromJSON(context));
            json.put("sdk_app_id", SDKTools.getAPChannelIDFromJSON(context));
            json.put("sdk_ad_channel_id", SDKTools.getADChannelIDFromJSON(context));
            json.put("ad_extension", SDKTools.getADExtensionFromJSON(context));
            json.put("platform", SDKTools.getPlatformFromJSON(context));
            json.put("package_name", Util.getPackageName(context));
            json.put("imei", Util.getImei(context));
            json.put("android_id", Util.getAndroidID(context));
            json.put("oaid", Util.getOaid());
            json.put("dev_str", SharedPreferencesUtils.getParam(context, "dev_str", ""));
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    json.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
