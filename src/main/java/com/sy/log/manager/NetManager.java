/*
 * Static helpers read the active connection type and the SIM operator name from system services. A
 * missing service, a missing value or any exception, including one from a null context, becomes
 * "", so neither helper returns null.
 */
package com.sy.log.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class NetManager {

    /**
     * "WIFI", "MOBILE" (or the mobile subtype name), or "" when offline or unknown.
     */
    public static String getNetworkTypeName(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) return "";
            if (info.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
            String sub = info.getSubtypeName();
            // A mobile link with subtype "LTE" returns "LTE"; an empty subtype falls back to the
            // type name.
            return !TextUtils.isEmpty(sub) ? sub : info.getTypeName() == null ? "" : info.getTypeName();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getCarrierName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm == null ? null : tm.getSimOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
