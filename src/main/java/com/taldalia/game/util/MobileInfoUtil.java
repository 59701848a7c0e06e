package com.taldalia.game.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.taldalia.sdk.TaldaLiaSDK;

public class MobileInfoUtil {

    /**
     * The device IMEI, or "" when permissions are closed, READ_PHONE_STATE is not granted or the
     * system refuses (as it does for ordinary apps on Android 10 and later).
     */
    @SuppressWarnings({"MissingPermission", "deprecation"})
    public static String getIMEI(Context context) {
        try {
            if (TaldaLiaSDK.getInstance().isPermissionClosed(context)) {
                return "";
            }
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }
}
