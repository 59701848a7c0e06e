package com.android.internal;

import android.content.Context;
import android.widget.Toast;

/** 无 Activity 时以 Toast 提示风控文案。 */
public final class AnalyzerCore implements Runnable {

    public final Context context;
    public final ApiBase config;

    public AnalyzerCore(Context context, ApiBase config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(context, config.AbstractData, Toast.LENGTH_LONG).show();
        } catch (Throwable ignored) {
        }
    }
}
