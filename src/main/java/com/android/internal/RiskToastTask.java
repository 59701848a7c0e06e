/*
 * Shows the configured message as a long Toast on the given context. Any exception, such as the
 * one Toast throws on a thread without a Looper, is swallowed.
 */
package com.android.internal;

import android.content.Context;
import android.widget.Toast;

/** 无 Activity 时以 Toast 提示风控文案。 */
public final class RiskToastTask implements Runnable {

    public final Context context;
    public final RiskActionConfig config;

    public RiskToastTask(Context context, RiskActionConfig config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(context, config.message, Toast.LENGTH_LONG).show();
        } catch (Throwable ignored) {
        }
    }
}
