/*
 * Shows a non-cancelable alert with the configured message and an OK button that only closes it,
 * and stores the builder on the monitor. It does nothing when the context is a finishing Activity.
 * Any failure while building or showing the dialog is swallowed, so a bad context never reaches
 * the caller.
 */
package com.android.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.sy.check.plugin.utils.RiskMonitor;

/** 在 Activity 上弹出风控对话框。 */
public final class RiskDialogTask implements Runnable {

    public final RiskMonitor monitor;
    public final Context context;
    public final RiskActionConfig config;

    public RiskDialogTask(RiskMonitor monitor, Context context, RiskActionConfig config) {
        this.monitor = monitor;
        this.context = context;
        this.config = config;
    }

    @Override
    public void run() {
        try {
            // A context that is not an Activity passes this check and is still used to build the
            // dialog.
            if (context instanceof Activity && ((Activity) context).isFinishing()) return;
            monitor.dialogBuilder = new AlertDialog.Builder(context)
                    .setMessage(config.message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, null);
            monitor.dialogBuilder.show();
        } catch (Throwable ignored) {
        }
    }
}
