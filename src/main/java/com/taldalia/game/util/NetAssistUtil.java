/*
 * Sorts the device's current connection into one of seven integer codes, and getNetworkTypeStr
 * turns that code into a label. getNetworkType reads the active network from ConnectivityManager:
 * no connected network gives 0 and Wi-Fi gives 1. A mobile network's subtype is mapped to a
 * generation by DeviceInfo.mobileGeneration. Any other connected type gives 6.
 */
package com.taldalia.game.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sy.base.tracking.network.DeviceInfo;

public class NetAssistUtil {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    public static final int NETWORK_5G = 5;
    public static final int NETWORK_MOBILE = 6;

    /** 0 none, 1 wifi, 2/3/4/5 for that mobile generation, 6 for another mobile network. */
    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A network that is still connecting or has dropped counts as no network.
            if (info == null || !info.isConnected()) {
                return NETWORK_NONE;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            }
            // Any other connected type, such as Ethernet, also reports NETWORK_MOBILE (6).
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_MOBILE;
            }
            // 2/3/4/5 map to the same generation here; the shared "other" (1) is NETWORK_MOBILE.
            int generation = DeviceInfo.mobileGeneration(info.getSubtype());
            return generation == 1 ? NETWORK_MOBILE : generation;
        } catch (Throwable e) {
            return NETWORK_NONE;
        }
    }

    public static String getNetworkTypeStr(Context context) {
        switch (getNetworkType(context)) {
            case NETWORK_WIFI:
                return "WIFI";
            case NETWORK_2G:
                return "2G";
            case NETWORK_3G:
                return "3G";
            case NETWORK_4G:
                return "4G";
            case NETWORK_5G:
                return "5G";
            case NETWORK_MOBILE:
                return "MOBILE";
            // NETWORK_NONE and any code outside 1 to 6 both end up here.
            default:
                return "NONE";
        }
    }
}
