package com.android.internal;

import com.sy.check.plugin.callback.SYCallback;

/** 在主线程回调 SYCallback。 */
public final class AnalyzerHandler implements Runnable {

    public final SYCallback callback;

    public AnalyzerHandler(SYCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onRiskCallback();
    }
}
