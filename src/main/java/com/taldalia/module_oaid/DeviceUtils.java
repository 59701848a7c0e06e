/*
 * Static readers of device identity: the Android ID (with "" when it is null or the read fails),
 * the model, the OS release and the first supported ABI.
 */
package com.taldalia.module_oaid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtils {

    /** The Android ID, or "" when it can't be read. */
    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The device's preferred ABI, e.g. "arm64-v8a". */
    public static String getCpu() {
        String[] abis = Build.SUPPORTED_ABIS;
        // An empty ABI list gives "" instead of an index error.
        return abis != null && abis.length > 0 ? abis[0] : "";
    }
}
