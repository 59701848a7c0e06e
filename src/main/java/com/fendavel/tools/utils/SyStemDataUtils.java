/*
 * Static helpers for request bodies. getCurrentTime gives whole seconds, e.g. 12345678 ms becomes
 * 12345. getVersionName returns "" on any failure, including a null context.
 */
package com.fendavel.tools.utils;

import android.content.Context;
import android.os.Build;

/** Basic system/app facts used in request bodies. */
public class SyStemDataUtils {
    /** Current time in seconds. */
    public static long getCurrentTime(Context context) { return System.currentTimeMillis() / 1000; }
    public static String getVersionName(Context context) {
        try { return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName; } catch (Throwable e) { return ""; }
    }
    public static String getSystemModel() { return Build.MODEL; }
    public static String getDeviceBrand() { return Build.BRAND; }
}
