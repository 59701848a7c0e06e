/*
 * Keeps the analytics plugin object (type 5) returned by PluginFactory; the object is only stored,
 * and no call is forwarded to it here.
 */
package com.taldalia.sdk.plugin;

import com.taldalia.sdk.base.PluginFactory;

/**
 * Holds the analytics plugin (type 5) when the plug-in list names one.
 */
public class TaldaLiaAnalytics {
    public static final int PLUGIN_TYPE = 5;

    private static TaldaLiaAnalytics instance;
    private Object pluginInstance;

    private TaldaLiaAnalytics() {
    }

    public static TaldaLiaAnalytics getInstance() {
        if (instance == null) {
            instance = new TaldaLiaAnalytics();
        }
        return instance;
    }

    public void init() {
        // Each call replaces the stored object with a new initPlugin result, which may be null
        // when no plugin of this type is created.
        pluginInstance = PluginFactory.getInstance().initPlugin(PLUGIN_TYPE);
    }
}
