package com.android.internal;

import android.content.Context;

/** 风控核心层的启停状态与其上下文。 */
public final class ApplicationCore {

    public static volatile boolean started;
    public static volatile Context context;

    public static void AbstractBase(boolean start) {
        started = start;
        if (!start) {
            context = null;
        }
    }

    /** 核心层未启动时抛出 IllegalStateException */
    public static void AbstractBase(Context c) {
        if (!started) {
            throw new IllegalStateException("core not started");
        }
        context = c;
    }
}
