/*
 * Stateless static getters for battery level, locale country, boot instant, input methods, Wi-Fi
 * SSID and screen brightness, each read fresh from the Context's services, resources or settings
 * on every call.
 */
package com.fendavel.tools.utils.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

public class DevStrUtil {
    public static int batteryLevel(Context context) {
        // A null receiver returns the last sticky battery broadcast without registering anything;
        // null means none is available and is reported as level 0.
        Intent i = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (i == null) return 0;
        int scale = i.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer arithmetic scales to a percentage, e.g. level 45 on scale 50 gives 45*100/50 =
        // 90; a non-positive scale returns 0 instead of dividing by zero.
        return scale <= 0 ? 0 : i.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale;
    }
    public static String getAddress(Context context) {
        Locale l = context.getResources().getConfiguration().getLocales().get(0);
        return l.getCountry();
    }
    /**
     * Wall-clock now minus the millis elapsed since boot gives the boot instant in epoch millis.
     */
    public static String getSystemStartupTime() { return String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime()); }
    public static String getInputList(Context context) {
        StringBuilder sb = new StringBuilder();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Package names are comma-joined; the separator is skipped while the builder is still
        // empty, so there is no leading comma.
        if (imm != null) for (InputMethodInfo info : imm.getInputMethodList()) sb.append(sb.length() == 0 ? "" : ",").append(info.getPackageName());
        return sb.toString();
    }
    public static String getConnectWifiSsid(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String ssid = wm.getConnectionInfo().getSSID();
            return ssid == null ? "" : ssid.replace("\"", "");
        } catch (Throwable e) { return ""; }
    }
    public static int getSystemBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }
    public static int getMaxBrightness(Context context) {
        try {
            int id = context.getResources().getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
            // The framework's maximum brightness integer is looked up by name; id 0 means not
            // found, and 255 is returned then and on any error.
            return id == 0 ? 255 : context.getResources().getInteger(id);
        } catch (Throwable e) { return 255; }
    }
}
