/*
 * Keeps the download plugin object (type 6) returned by PluginFactory; the object is only stored,
 * and no call is forwarded to it here.
 */
package com.taldalia.sdk.plugin;

import com.taldalia.sdk.base.PluginFactory;

/**
 * Holds the download plugin (type 6) when the plug-in list names one.
 */
public class TaldaLiaDownload {
    public static final int PLUGIN_TYPE = 6;

    private static TaldaLiaDownload instance;
    private Object pluginInstance;

    private TaldaLiaDownload() {
    }

    public static TaldaLiaDownload getInstance() {
        if (instance == null) {
            instance = new TaldaLiaDownload();
        }
        return instance;
    }

    public void init() {
        // Each call replaces the stored object with a new initPlugin result, which may be null
        // when no plugin of this type is created.
        pluginInstance = PluginFactory.getInstance().initPlugin(PLUGIN_TYPE);
    }
}
