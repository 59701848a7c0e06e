/*
 * Static start flag and context for the core. setContext only works while the core is started, and
 * setStarted(false) also clears the context, so a stopped core never holds one.
 */
package com.android.internal;

import android.content.Context;

/** 风控核心层的启停状态与其上下文。 */
public final class CoreState {

    public static volatile boolean started;
    public static volatile Context context;

    public static void setStarted(boolean start) {
        started = start;
        if (!start) {
            context = null;
        }
    }

    /** 核心层未启动时抛出 IllegalStateException */
    public static void setContext(Context c) {
        if (!started) {
            throw new IllegalStateException("core not started");
        }
        context = c;
    }
}
