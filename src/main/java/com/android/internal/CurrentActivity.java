/*
 * Singleton that keeps the current Activity through a WeakReference, so registering it does not
 * keep a finished Activity alive. Readers must expect get() to return null.
 */
package com.android.internal;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** 当前 Activity 的登记（弱引用）。 */
public final class CurrentActivity {

    private static final CurrentActivity instance = new CurrentActivity();

    public volatile WeakReference<Activity> activity;

    public static CurrentActivity getInstance() {
        return instance;
    }

    public void set(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }
}
