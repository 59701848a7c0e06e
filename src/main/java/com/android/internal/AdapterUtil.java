package com.android.internal;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** 当前 Activity 的登记（弱引用）。 */
public final class AdapterUtil {

    private static final AdapterUtil instance = new AdapterUtil();

    public volatile WeakReference<Activity> activity;

    public static AdapterUtil AbstractBase() {
        return instance;
    }

    public void AbstractBase(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }
}
