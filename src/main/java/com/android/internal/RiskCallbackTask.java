/*
 * Runnable that calls onRiskCallback on the given SYCallback, on whichever thread runs it.
 */
package com.android.internal;

import com.sy.check.plugin.callback.SYCallback;

/** 在主线程回调 SYCallback。 */
public final class RiskCallbackTask implements Runnable {

    public final SYCallback callback;

    public RiskCallbackTask(SYCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onRiskCallback();
    }
}
