/*
 * Reads device facts: the wlan0 MAC address, a tablet check based on the screen size class, the
 * SIM operator code split into MCC and MNC, and three Build fields. getMcc and getMnc both go
 * through getSimOperator. Reads that fail return "" instead of throwing.
 */
package com.taldalia.game.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Collections;

public class SystemUtil {

    /** MAC of wlan0 as "aa:bb:..", or "" when it can't be read. */
    public static String getMac(Context context) {
        try {
            // Only an interface named wlan0, in any letter case, is used; if there is none, the
            // loop ends and "" is returned.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                // If wlan0 has no readable address, the search ends with "" and no other interface
                // is tried.
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02x prints each byte as two lower-case hex digits; 0x0A becomes "0a", and a
                    // negative byte such as -1 becomes "ff".
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /** True for a screen of the large size class or above. */
    public static boolean isPad(Context context) {
        // The size bits are compared as numbers, so both the large and xlarge classes return true.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** First three digits of the SIM operator code, or "". */
    public static String getMcc(Context context) {
        String operator = getSimOperator(context);
        // A code shorter than five characters, including "", gives ""; for "46001" this returns
        // "460".
        return operator.length() >= 5 ? operator.substring(0, 3) : "";
    }

    /** Digits after the MCC in the SIM operator code, or "". */
    public static String getMnc(Context context) {
        String operator = getSimOperator(context);
        // For "46001" this returns "01"; for a six-digit code all three digits after the MCC are
        // kept.
        return operator.length() >= 5 ? operator.substring(3) : "";
    }

    private static String getSimOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm == null ? null : tm.getSimOperator();
            return operator == null ? "" : operator;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
