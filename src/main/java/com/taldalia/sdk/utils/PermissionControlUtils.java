/*
 * Works out two startup flags: whether runtime permission requests are switched off, and whether
 * device-info initialisation is delayed. Each flag is read first from the app's manifest meta-data
 * and then from SDKTools config. Both methods follow the same steps and store their answer in a
 * static Boolean, where null means not yet computed. So the first call in a process fixes each
 * result.
 */
package com.taldalia.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.taldalia.sdk.SDKTools;

public class PermissionControlUtils {

    private static String TAG = "PermissionControlUtils";

    /**
     * Stays null until the first isPermissionClosed call, then holds its answer for the rest of
     * the process, since nothing resets it.
     */
    private static Boolean sClosePermission;
    private static Boolean sDelayInit;

    /**
     * 检查是否关闭动态权限申请
     * 优先级：AndroidManifest.xml meta-data > assets 配置
     * 结果缓存，仅首次调用时读取
     */
    public static boolean isPermissionClosed(Context context) {
        if (sClosePermission != null) {
            Log.d(TAG, "isPermissionClosed cache: " + sClosePermission);
            return sClosePermission;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Only a meta-data value of true decides here. A key present with false, or a failed
            // lookup, falls through to the config check, so the config can still turn the flag on.
            if (appInfo.metaData != null && appInfo.metaData.containsKey("CLOSE_PERMISSION")) {
                boolean value = appInfo.metaData.getBoolean("CLOSE_PERMISSION", false);
                Log.d(TAG, "isPermissionClosed meta-data: " + value);
                if (value) {
                    sClosePermission = true;
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "read meta-data error: " + e.getMessage());
        }
        try {
            String config = SDKTools.getConfig(context, "CLOSE_PERMISSION", 2);
            Log.d(TAG, "isPermissionClosed assets config: " + config);
            // The match ignores case and surrounding spaces, so " TRUE " counts as true, while
            // null, empty or any other text gives false.
            if (!TextUtils.isEmpty(config) && "true".equalsIgnoreCase(config.trim())) {
                sClosePermission = true;
            } else {
                sClosePermission = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failing config read caches false, so later calls also return false without
            // retrying.
            sClosePermission = false;
            Log.e(TAG, "isPermissionClosed error: " + e.getMessage());
        }
        Log.d(TAG, "isPermissionClosed final result: " + sClosePermission);
        return sClosePermission;
    }

    /**
     * 检查是否开启延迟初始化
     * 优先级：AndroidManifest.xml meta-data > assets 配置
     * 结果缓存，仅首次调用时读取
     */
    public static boolean isDelayInit(Context context) {
        if (sDelayInit != null) {
            Log.d(TAG, "isDelayInit cache: " + sDelayInit);
            return sDelayInit;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Follows the same rule as the permission flag: a DELAY_INIT_DEVICE_INFO of false in
            // meta-data does not block a true from the config.
            if (appInfo.metaData != null && appInfo.metaData.containsKey("DELAY_INIT_DEVICE_INFO")) {
                boolean value = appInfo.metaData.getBoolean("DELAY_INIT_DEVICE_INFO", false);
                Log.d(TAG, "isDelayInit meta-data: " + value);
                if (value) {
                    sDelayInit = true;
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "read meta-data error: " + e.getMessage());
        }
        try {
            String config = SDKTools.getConfig(context, "DELAY_INIT_DEVICE_INFO", 2);
            Log.d(TAG, "isDelayInit assets config: " + config);
            if (!TextUtils.isEmpty(config) && "true".equalsIgnoreCase(config.trim())) {
                sDelayInit = true;
            } else {
                sDelayInit = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An error here likewise caches false for the rest of the process.
            sDelayInit = false;
            Log.e(TAG, "isDelayInit error: " + e.getMessage());
        }
        Log.d(TAG, "isDelayInit final result: " + sDelayInit);
        return sDelayInit;
    }
}
