/*
 * Fixes LOG_LEVEL at 0 and tries once to turn off native logging, so `LOG_LEVEL >= 3` checks
 * always fail.
 */
package com.sy.check.plugin.utils;

public abstract class SdkLog {
    static public final int LOG_LEVEL;

    private static native void nativeSetLogEnabled(boolean enabled);

    static {
        LOG_LEVEL = 0;
        // 关闭 native 日志
        try {
            nativeSetLogEnabled(false);
        } catch (Throwable ignored) {
        }
    }
}
