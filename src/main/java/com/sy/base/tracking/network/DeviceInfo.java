/*
 * Builds a flat map of device and environment values for tracking: cached identifiers read through
 * PrefsReader, a device class from DeviceTypeDetector, locale, build fields, a coded network type
 * and a fixed OS type. Each value is gathered in its own try block, so one failure leaves only
 * that key at its default. Whether android_id is included depends on the CLOSE_PERMISSION manifest
 * meta-data, whose result is cached in FlagStore after the first call. mobileGeneration serves
 * only the pre-Android M network path.
 */
package com.sy.base.tracking.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Locale;

/**
 * 设备硬件与环境信息采集工具类。
 *
 * <h3>采集的信息</h3>
 * <ul>
 *   <li><b>dev_str</b> — 设备字符串标识（由 {@link PrefsReader} 读取）</li>
 *   <li><b>device_type</b> — 设备类型（"phone" / "tablet" / "simulator"）</li>
 *   <li><b>language</b> — 系统语言</li>
 *   <li><b>manufacturer / model</b> — 设备品牌和型号</li>
 *   <li><b>os_ver</b> — Android 系统版本</li>
 *   <li><b>network_type</b> — 网络类型（0=WiFi/以太网, 1=其他, 2=2G, 3=3G, 4=4G, 5=5G, -1=未知）</li>
 *   <li><b>oaid</b> — 缓存的 OAID（由 {@link PrefsReader} 读取）</li>
 *   <li><b>android_id</b> — 缓存的 Android ID，仅在未关闭权限时采集</li>
 *   <li><b>os_type</b> — 固定为 "1"</li>
 * </ul>
 */
public final class DeviceInfo {

    /**
     * 采集当前设备的硬件信息，返回键值映射。各项采集中的异常均被忽略。
     *
     * @param context 应用 Context
     * @return 包含设备信息键值对的映射
     */
    public static HashMap collectDeviceInfo(Context context) {
        // A null context returns an empty map, not null.
        HashMap info = new HashMap();
        if (context == null) return info;

        // dev_str
        String devStr = "";
        try {
            // A non-String preference fails the cast and leaves the empty default; a null result
            // is stored as a null value.
            devStr = (String) PrefsReader.getPreference(context, "dev_str");
        } catch (Exception e) {
        }
        info.put("dev_str", devStr);

        // device_type
        String deviceType = "phone";
        try {
            // Order matters: the emulator check runs first, so an emulator that also looks like a
            // tablet reports simulator, and matchesTabletProfile is consulted only when isTablet
            // is false.
            if (DeviceTypeDetector.isEmulator(context))      deviceType = "simulator";
            else if (DeviceTypeDetector.isTablet(context)) deviceType = "tablet";
            else if (DeviceTypeDetector.matchesTabletProfile(context))  deviceType = "tablet";
            else                    deviceType = "phone";
        } catch (Exception e) {
        }
        info.put("device_type", deviceType);

        // language
        String language = "";
        try {
            language = Locale.getDefault().getLanguage();
        } catch (Exception e) {
        }
        info.put("language", language);

        // manufacturer / model
        String manufacturer = "";
        // Each Build field is null-checked so these keys never hold null.
        try { manufacturer = Build.MANUFACTURER; if (manufacturer == null) manufacturer = ""; } catch (Exception e) {}
        info.put("manufacturer", manufacturer);

        String model = "";
        try { model = Build.MODEL; if (model == null) model = ""; } catch (Exception e) {}
        info.put("model", model);

        // os_ver
        String osVer = "";
        try { osVer = Build.VERSION.RELEASE; if (osVer == null) osVer = ""; } catch (Exception e) {}
        info.put("os_ver", osVer);

        // network_type
        // 0=WiFi/以太网, 1=其他, 2=2G, 3=3G, 4=4G, 5=5G, -1=未知
        String networkType = "-1";
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // From API 23 transports are checked WiFi first, so a network with both WiFi and
                // cellular reports 0. Any cellular network reports 4 whatever its generation, and
                // a network with none of the three transports leaves -1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network network = cm.getActiveNetwork();
                    if (network != null) {
                        NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                        if (caps != null) {
                            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                networkType = "0"; // WiFi
                            } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                networkType = "4"; // 蜂窝网络按 4G 处理
                            } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                                networkType = "0"; // 以太网
                            }
                        }
                    }
                } else {
                    // Before API 23 only a connected network counts; ethernet and other types are
                    // not matched here and stay -1, unlike on the newer path.
                    NetworkInfo ni = cm.getActiveNetworkInfo();
                    if (ni != null && ni.isConnected()) {
                        int netType = ni.getType();
                        if (netType == ConnectivityManager.TYPE_WIFI) {
                            networkType = "0";
                        } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                            networkType = String.valueOf(mobileGeneration(ni.getSubtype()));
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        info.put("network_type", networkType);

        // oaid — 仅读取缓存
        String oaid = "";
        try {
            oaid = (String) PrefsReader.getPreference(context, "cache_oaid");
        } catch (Exception e) {
        }
        info.put("oaid", oaid);

        // 判断是否关闭权限（meta-data CLOSE_PERMISSION 为 true 时不采集 android_id），结果缓存在 FlagStore
        boolean permissionClosed = false;
        // FlagStore.permissionClosed is a tri-state cache: null means not yet computed, and once
        // it is set it is reused without reading meta-data again.
        if (FlagStore.permissionClosed != null) {
            TrackingLog.logInfo("isPermissionClosed cache: " + FlagStore.permissionClosed);
            permissionClosed = FlagStore.permissionClosed;
        } else {
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = appInfo.metaData;
                if (metaData != null && metaData.containsKey("CLOSE_PERMISSION")) {
                    // Only an explicit true closes collection; a key set to false or holding
                    // another type keeps android_id.
                    boolean closed = appInfo.metaData.getBoolean("CLOSE_PERMISSION", false);
                    TrackingLog.logInfo("isPermissionClosed meta-data: " + closed);
                    if (closed) {
                        FlagStore.permissionClosed = true;
                        permissionClosed = true;
                    }
                }
            } catch (Exception e) {
                // The inner catch runs only if logging itself throws; either way control reaches
                // the check below, which caches false, so a failed meta-data read is never
                // retried.
                try {
                    TrackingLog.logError("read meta-data error: " + e.getMessage());
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                    FlagStore.permissionClosed = false;
                    TrackingLog.logError("isPermissionClosed error: " + ignore.getMessage());
                }
            }
            if (!permissionClosed) {
                FlagStore.permissionClosed = false;
                TrackingLog.logInfo("isPermissionClosed final result: " + FlagStore.permissionClosed);
                permissionClosed = FlagStore.permissionClosed;
            }
        }

        // When collection is closed, the android_id key is left out of the map rather than stored
        // empty. Example: CLOSE_PERMISSION=true yields a map without android_id, while absent
        // meta-data caches false and adds the cached value.
        if (!permissionClosed) {
            // android_id
            String androidId = "";
            try {
                androidId = (String) PrefsReader.getPreference(context, "cache_android_id");
            } catch (Exception e) {
            }
            info.put("android_id", androidId);
        }

        // os_type（固定值 "1"）
        info.put("os_type", "1");

        return info;
    }

    /**
     * 2, 3, 4 or 5 for the mobile generation of a TelephonyManager subtype. An unrecognized mobile
     * subtype maps to 1 (其他), not -1: a subtype added after this list was written yields 1.
     */
    public static int mobileGeneration(int subtype) {
        // Reached only from the pre-API-23 branch of collectDeviceInfo; newer devices report every
        // cellular network as 4 without consulting this.
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            default:
                return 1;
        }
    }
}
