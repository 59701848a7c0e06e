/*
 * One lazily created instance holds the context that PackagerManager and ReportManager read
 * through getContext. It stays null until setContext is first called with a non-null context.
 */
package com.sy.log.manager;

import android.content.Context;

public class ContextManager {

    private static volatile ContextManager instance;
    private volatile Context context;

    private ContextManager() {
    }

    public static ContextManager getInstance() {
        if (instance == null) {
            synchronized (ContextManager.class) {
                if (instance == null) {
                    instance = new ContextManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context so no Activity is held.
     */
    public void setContext(Context context) {
        if (context == null) return;
        Context app = context.getApplicationContext();
        // Falls back to the given context only when getApplicationContext returns null.
        this.context = app != null ? app : context;
    }

    public Context getContext() {
        return context;
    }
}
