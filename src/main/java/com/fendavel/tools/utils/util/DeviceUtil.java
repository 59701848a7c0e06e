/*
 * Static getters collect build, hardware, network, storage, memory, battery, settings and
 * identifier facts from Build fields, system services, Settings, files under /proc and /sys, and
 * system properties. Many getters catch Throwable and fall back to an empty string, 0 or false,
 * and nz turns null strings into "". prop reads system properties by reflection and is also used
 * by other classes in this package. No getter keeps state between calls, so each value is read
 * fresh.
 */
package com.fendavel.tools.utils.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaDrm;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.accessibility.AccessibilityManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/** Device facts collected for the device-id report; every getter answers ""/0/false when unavailable. */
public class DeviceUtil {

    /**
     * getDeviceBrand and getBrand read the same field, as do getSystemVersion and
     * getAndroidVersion.
     */
    public static String getDeviceBrand() { return nz(Build.BRAND); }
    public static String getBrand() { return nz(Build.BRAND); }
    public static String getSystemModel() { return nz(Build.MODEL); }
    public static String getManufacturer() { return nz(Build.MANUFACTURER); }
    public static String getSystemVersion() { return nz(Build.VERSION.RELEASE); }
    public static String getAndroidVersion() { return nz(Build.VERSION.RELEASE); }
    public static int getApiVersion() { return Build.VERSION.SDK_INT; }
    public static String getFingerprint() { return nz(Build.FINGERPRINT); }
    /**
     * An empty ABI list gives "" instead of an index error; otherwise the first listed ABI.
     */
    public static String getPrimaryAbi() { return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : ""; }
    public static String getTimeZone() { return TimeZone.getDefault().getID(); }
    public static String getKernelVersion() { return nz(System.getProperty("os.version")); }
    public static String getHttpProxy() {
        String host = System.getProperty("http.proxyHost");
        // Joins host and port with a colon; with a host but no port the result ends in a bare
        // colon, e.g. "proxy:".
        return host == null ? "" : host + ":" + System.getProperty("http.proxyPort", "");
    }
    public static String getProxyV2(Context context) {
        return nz(Settings.Global.getString(context.getContentResolver(), Settings.Global.HTTP_PROXY));
    }
    public static long getSystemUpdateTime() { return Build.TIME; }
    /** Boot time in epoch millis. */
    public static String getTimes() { return String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime()); }

    public static String getDeviceSerial() {
        // Catching Throwable also covers a permission SecurityException and, below API 26, the
        // missing method itself.
        try { return nz(Build.getSerial()); } catch (Throwable e) { return ""; }
    }

    public static String getBluetoothAddress() {
        try { BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter(); return a == null ? "" : nz(a.getAddress()); } catch (Throwable e) { return ""; }
    }

    public static String getMac(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return nz(wm.getConnectionInfo().getMacAddress());
        } catch (Throwable e) { return ""; }
    }

    public static String getIMEI(Context context, int slot) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // slot is the SIM slot index; any failure, including missing permission, gives "".
            return nz(tm.getImei(slot));
        } catch (Throwable e) { return ""; }
    }

    public static String getOperators(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return nz(tm.getSimOperatorName());
        } catch (Throwable e) { return ""; }
    }

    public static String getCurrentArea(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String iso = tm.getNetworkCountryIso();
            // A null or empty network country falls back to the default locale's country;
            // otherwise the code is upper-cased with the root locale, e.g. "fr" becomes "FR".
            return iso == null || iso.isEmpty() ? Locale.getDefault().getCountry() : iso.toUpperCase(Locale.ROOT);
        } catch (Throwable e) { return Locale.getDefault().getCountry(); }
    }

    public static int getNumCores() {
        // Only entries named cpu plus digits count, which skips cpufreq and cpuidle; e.g. cpu0 to
        // cpu7 gives 8.
        File[] cpus = new File("/sys/devices/system/cpu/").listFiles((dir, name) -> name.matches("cpu[0-9]+"));
        // An unreadable directory (null) or no matches falls back to the runtime's processor
        // count.
        return cpus == null || cpus.length == 0 ? Runtime.getRuntime().availableProcessors() : cpus.length;
    }

    public static String getCpuName() {
        String line;
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            while ((line = r.readLine()) != null) {
                // Takes the text after the first colon of the first Hardware or model name line;
                // if neither appears or reading fails, Build.HARDWARE is used.
                if (line.startsWith("Hardware") || line.startsWith("model name")) return line.substring(line.indexOf(':') + 1).trim();
            }
        } catch (Throwable ignored) { }
        return nz(Build.HARDWARE);
    }

    public static String getCurCpuFreq() { return readLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"); }

    /** [0] total and [1] available size of external storage, in bytes. */
    public static String[] getSDCardMemory() {
        // Both entries stay null if StatFs fails, so callers must handle null elements.
        String[] out = new String[2];
        try {
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            out[0] = String.valueOf(fs.getTotalBytes());
            out[1] = String.valueOf(fs.getAvailableBytes());
        } catch (Throwable ignored) { }
        return out;
    }

    public static String getTotalSpaceExternalStorage() { return String.valueOf(Environment.getExternalStorageDirectory().getTotalSpace()); }
    public static String getFreeSpaceExternalStorage() { return String.valueOf(Environment.getExternalStorageDirectory().getFreeSpace()); }
    public static long getDeviceTotalStorage() { return Environment.getDataDirectory().getTotalSpace(); }
    /**
     * Usable space can be smaller than free space, as it counts only what this app may write.
     */
    public static long getDeviceAvailableStorage() { return Environment.getDataDirectory().getUsableSpace(); }

    public static String getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Width and height in pixels joined by *, e.g. 1080*2400.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        return mi;
    }
    public static String getTotalMemory(Context context) {
        // Unlike the long variants, answers null rather than 0 on failure, so callers must check
        // for null.
        try { return String.valueOf(memoryInfo(context).totalMem); } catch (Throwable e) { return null; }
    }
    public static long getDeviceTotalMemory(Context context) {
        try { return memoryInfo(context).totalMem; } catch (Throwable e) { return 0; }
    }
    public static long getDeviceAvailableMemory(Context context) {
        try { return memoryInfo(context).availMem; } catch (Throwable e) { return 0; }
    }

    private static Intent battery(Context context) {
        // Each battery getter re-reads the sticky intent, so two calls may see different
        // snapshots.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
    public static String getBatteryStatus(Context context) {
        Intent i = battery(context);
        // A missing extra becomes "0", while no intent at all becomes "".
        return i == null ? "" : String.valueOf(i.getIntExtra(BatteryManager.EXTRA_STATUS, 0));
    }
    public static String getBatteryPlugged(Context context) {
        Intent i = battery(context);
        return i == null ? "" : String.valueOf(i.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
    }
    /** Tenths of a degree Celsius divided to degrees. */
    public static float getBatteryTemperature(Context context) {
        Intent i = battery(context);
        // E.g. an extra of 315 gives 31.5.
        return i == null ? 0 : i.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
    }
    public static String getBatteryCapacity(Context context) {
        try {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            // The counter is in microampere-hours; zero or negative, which covers the unsupported
            // case, gives "".
            int uah = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
            return uah <= 0 ? "" : String.valueOf(uah);
        } catch (Throwable e) { return ""; }
    }

    public static String getBrightness(Context context) { return String.valueOf(getScreenBrightness(context)); }
    public static int getScreenBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }
    public static int getScreenOffTimeout(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
    }
    public static String getMockLocation(Context context) {
        return nz(Settings.Secure.getString(context.getContentResolver(), "mock_location"));
    }
    public static boolean isAdbEnabled(Context context) {
        // Only the exact value 1 counts; a missing setting defaults to 0, i.e. disabled.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }
    public static boolean isDevelopmentSettingEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1;
    }
    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Needs accessibility on and at least one enabled service of any feedback type; a null
        // manager gives false.
        return am != null && am.isEnabled() && !am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK).isEmpty();
    }
    public static boolean isTouchExplorationEnabled(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am != null && am.isTouchExplorationEnabled();
    }

    public static String getSensorSize(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // BlackPropertyUtils treats "0" here as a mainboard sign.
        return sm == null ? "0" : String.valueOf(sm.getSensorList(Sensor.TYPE_ALL).size());
    }

    public static boolean isVpn(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network n = cm.getActiveNetwork();
            // No active network or no capabilities gives false; only the VPN transport on the
            // active network counts.
            NetworkCapabilities caps = n == null ? null : cm.getNetworkCapabilities(n);
            return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } catch (Throwable e) { return false; }
    }

    /** Build fields disagreeing with the system properties they are read from. */
    public static boolean isDeviceInfoTampered() {
        // prop defaults to the Build value itself, so a missing property or failed reflection
        // counts as matching, and only a present, differing property value returns true.
        return !nz(Build.MODEL).equals(prop("ro.product.model", Build.MODEL))
                || !nz(Build.BRAND).equals(prop("ro.product.brand", Build.BRAND));
    }

    public static String getVbMetaDigest(Context context) { return prop("ro.boot.vbmeta.digest", ""); }

    public static String getMediaDrmId(Context context) {
        MediaDrm drm = null;
        try {
            // Construction throws for an unsupported scheme, which yields "".
            drm = new MediaDrm(new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL));
            byte[] id = drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            StringBuilder sb = new StringBuilder();
            // The raw unique id is hashed with SHA-256 and hex-encoded, giving 64 characters.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(id)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Throwable e) {
            return "";
        } finally {
            if (drm != null) drm.close();
        }
    }

    static String prop(String key, String def) {
        try {
            // Calls the hidden SystemProperties.get(key, def) by reflection; a thrown error falls
            // back to def, and a null result becomes "".
            Object v = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class).invoke(null, key, def);
            return v == null ? "" : (String) v;
        } catch (Throwable e) { return nz(def); }
    }

    private static String readLine(String path) {
        // Only the first line is read; an empty file gives a null line and so "".
        try (BufferedReader r = new BufferedReader(new FileReader(path))) { return nz(r.readLine()).trim(); } catch (Throwable e) { return ""; }
    }

    private static String nz(String s) { return s == null ? "" : s; }
}
