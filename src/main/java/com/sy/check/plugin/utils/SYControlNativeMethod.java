/*
 * Wraps the dvstat library's JNI methods. The library is loaded in the static initializer, and
 * loaded records success. Each public getter checks loaded and its arguments before calling native
 * code, and turns a thrown error or a null native result into a fixed fallback: null for the
 * domain and path getters, an empty string for the token getters. The advanced anti-cheat natives
 * are public and called directly, without any of these checks.
 */
package com.sy.check.plugin.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * SYControlNativeMethod
 * @des dvstat 原生方法封装
 */
public class SYControlNativeMethod {


    // --- 加载native库 ---
    public static volatile boolean loaded;

    static {
        try {
            System.loadLibrary("dvstat");
            // Set only if loading succeeds; after an UnsatisfiedLinkError it stays false and every
            // getter below returns its fallback.
            loaded = true;
        } catch (UnsatisfiedLinkError ignored) {
        }
    }

    // --- JNI 声明 ---
    private static native String nativeTbju(Context ctx);

    private static native String nativeLlxd(Context ctx, String key, String msg);

    private static native String nativeXxsd(Context ctx, String key, String msg);

    private static native String nativeWwtw(Context ctx);

    /**
     * 获取安全域名
     *
     * @return 域名，不可用时为 null
     */
    private static native String nativeGetSecureDomain();

    /**
     * Returns null when the library is not loaded or the native call throws; the native method
     * itself may also return null.
     */
    public static String getSecureDomain() {
        if (!loaded) return null;
        try {
            return nativeGetSecureDomain();
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * 获取上报路径
     *
     * @return 上报路径，不可用时为 null
     */
    private static native String nativeGetSecureReportPath();

    /**
     * Same fallback rules as getSecureDomain, applied to the report path.
     */
    public static String getSecureReportPath() {
        if (!loaded) return null;
        try {
            return nativeGetSecureReportPath();
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * 获取初始化路径
     *
     * @return 初始化路径，不可用时为 null
     */
    private static native String nativeGetSecureInitPath();

    /**
     * 初始化路径封装
     *
     * @return 初始化路径，不可用时为 null
     */
    public static String getSecureInitPath() {
        // Same fallback rules as getSecureDomain, applied to the init path.
        if (!loaded) return null;
        try {
            return nativeGetSecureInitPath();
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Native token 1，不可用时返回空串
     */
    public static String getTokenOne(Context ctx) {
        // A null context or an unloaded library returns an empty string without calling native
        // code; a null native result is also mapped to an empty string.
        if (!loaded || ctx == null) return "";
        try {
            String id = nativeTbju(ctx);
            return id != null ? id : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Native token 3，参数为空或不可用时返回空串
     */
    public static String getTokenThree(Context ctx, String deviceId, String data) {
        // TextUtils.isEmpty treats null and "" alike, so either one for deviceId or data skips the
        // native call.
        if (!loaded || ctx == null || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(data))
            return "";
        try {
            // deviceId is passed in the native method's key position.
            String out = nativeLlxd(ctx, deviceId, data);
            return out != null ? out : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Native token 4
     *
     * @param ctx     传入上下文
     * @param key     传入Key
     * @param content 传入内容
     * @return 处理后的文本，参数为空或不可用时为空串
     */
    public static String getTokenFour(Context ctx, String key, String content) {
        // Same guards as getTokenThree: the native call is made only with a context and a
        // non-empty key and content.
        if (!loaded || ctx == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(content))
            return "";
        try {
            String out = nativeXxsd(ctx, key, content);
            return out != null ? out : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Native token 2，不可用时返回空串
     */
    public static String getTokenTwo(Context ctx) {
        // Same guards and empty-string fallback as getTokenOne.
        if (!loaded || ctx == null) return "";
        try {
            String uid = nativeWwtw(ctx);
            return uid != null ? uid : "";
        } catch (Throwable ignored) {
            return "";
        }
    }




    // =========================================================
    // 高级反作弊
    // =========================================================

    /**
     * 设置反作弊回调
     *
     * @param callback 回调对象
     */
    public static native void nativeSetAntiCheatCallback(Object callback);

    /**
     * 启动高级反作弊
     */
    public static native boolean nativeStartAdvancedAntiCheat();

    /**
     * 停止高级反作弊
     */
    public static native void nativeStopAdvancedAntiCheat();

    /**
     * 初始化高级反作弊
     */
    public static native boolean nativeInitAdvancedAntiCheat();

    /**
     * 通知游戏暂停（后台）
     */
    public static native void nativeOnGamePause();

    /**
     * 通知游戏恢复（前台）
     */
    public static native void nativeOnGameResume();

    /**
     * 获取反作弊状态
     */
    public static native String nativeGetAntiCheatStatus();

}
