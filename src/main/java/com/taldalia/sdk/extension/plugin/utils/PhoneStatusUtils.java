/*
 * Collects the device and network values used in reports and turns a string map to and from JSON.
 * The network check maps the active connection to one of four int constants. Activation success is
 * saved as a boolean preference.
 */
package com.taldalia.sdk.extension.plugin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.fendavel.tools.ApplicationInformationUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldalia.game.util.SharedPreferencesUtils;

import java.util.Map;

/**
 * Device and network values sent with the reports, and the JSON form in which a failed report is
 * cached.
 */
public class PhoneStatusUtils {

    /**
     * The four values are fixed numbers that getNetworkState returns, and any code that reads a
     * stored or sent network value depends on them.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;
    public static final int NETWORK_OTHER = 3;

    /**
     * @return 0 no network, 1 Wi-Fi, 2 mobile, 3 any other connected type
     */
    public static int getNetworkState(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null ConnectivityManager is treated the same as having no active network.
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            // A network that exists but is not connected still counts as NETWORK_NONE (0).
            if (info == null || !info.isConnected()) {
                return NETWORK_NONE;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_MOBILE;
            }
            // Any other connected type, for example Ethernet, gives 3.
            return NETWORK_OTHER;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception was caught above, so an error reads the same as having no
        // network.
        return NETWORK_NONE;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAndroidId(Context context) {
        return ApplicationInformationUtils.getInstance().getAndroidId(context);
    }

    public static String getHardwareModel() {
        // Returns Build.HARDWARE, the hardware name, not Build.MODEL.
        return Build.HARDWARE;
    }

    public static String mapToGSON(Map<String, String> map) {
        return new Gson().toJson(map);
    }

    /**
     * The TypeToken keeps the Map<String, String> type that erasure would otherwise lose;
     * malformed JSON throws instead of returning null.
     */
    public static Map<String, String> gsonToMap(String json) {
        return new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }

    /**
     * Marks this device as activated once the activation report was accepted.
     */
    public static void storeActiveDeviceFlag(Context context) {
        // Stores true under "active_device_flag"; nothing here clears it.
        SharedPreferencesUtils.setParam(context, "active_device_flag", true);
    }
}
