/*
 * Each check reduces several Build fields, system properties, settings or battery and sensor
 * readings, taken through DeviceUtil and DevStrUtil, to one boolean. The checks share no state,
 * only the substring helper has.
 */
package com.fendavel.tools.utils.util;

import android.content.Context;
import android.os.Build;

import java.io.File;

/** Property/Build checks for farm, group-control, mainboard, modified and cloud devices. */
public class BlackPropertyUtils {
    /**
     * Null counts as empty, so a missing value never matches; the value is lower-cased but the
     * words are not, so every word passed must already be lower case.
     */
    private static boolean has(String value, String... words) {
        String v = value == null ? "" : value.toLowerCase();
        for (String w : words) if (v.contains(w)) return true;
        return false;
    }
    public static boolean isFarmDevice(Context context) {
        return has(DeviceUtil.prop("ro.product.name", ""), "farm") || has(Build.HOST, "farm");
    }
    public static boolean isGroupControlDevice(Context context) {
        return DeviceUtil.isAdbEnabled(context) && DeviceUtil.isAccessibilityEnabled(context);
    }
    public static boolean isMainboardDevice(Context context) {
        // && binds tighter than ||, so level 0 and an empty status must hold together, while an
        // unknown board or a sensor count of "0" is enough on its own.
        return DevStrUtil.batteryLevel(context) == 0 && DeviceUtil.getBatteryStatus(context).isEmpty()
                || has(Build.BOARD, "unknown") || DeviceUtil.getSensorSize(context).equals("0");
    }
    public static boolean isModifiedDevice(Context context) {
        return DeviceUtil.isDeviceInfoTampered() || new File("/data/adb/modules").exists();
    }
    public static boolean isCloudPhone(Context context) {
        return has(Build.HARDWARE, "cloud", "vsoc") || has(DeviceUtil.prop("ro.product.device", ""), "cloud")
                || !DeviceUtil.prop("ro.boot.cloud", "").isEmpty();
    }
}
