package com.sy.perfermence.utils;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    /** Logs one step of the monitor: where it happened, what happened and the detail. */
    public static void log(String tag, String step, String detail) {
        Log.d(tag, step + " : " + detail);
    }
}
