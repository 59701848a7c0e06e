/*
 * Loads three UTF-8 properties files from assets through readAssets: the plug-in list, the channel
 * config and the game config. loadPluginInfo must run before initPlugin, because initPlugin only
 * finds types that call placed in supportedPlugins. A config read builds a new SDKParams on each
 * call and caches nothing. If an asset file cannot be opened or parsed, the error is logged and an
 * empty map is returned.
 */
package com.taldalia.sdk.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.taldalia.sdk.SDKParams;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.log.TaldaLiaLog;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the SDK's config files from assets and creates the plug-ins named in the plug-in list
 * (taldalia_plugin_config.properties: plug-in type = class name).
 */
public class PluginFactory {
    private static final String CHANNEL_CONFIG = "taldalia_channel_config.properties";
    private static final String GAME_CONFIG = "taldalia.properties";
    private static final String PLUGIN_CONFIG = "taldalia_plugin_config.properties";

    private static PluginFactory instance;
    /**
     * Maps a plug-in type number to a class name; both come from the plug-in list after trimming.
     */
    private final Map<Integer, String> supportedPlugins = new HashMap<>();

    private PluginFactory() {
    }

    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    public void loadPluginInfo(Context context) {
        // Clearing first means a reload replaces the earlier list instead of merging into it.
        supportedPlugins.clear();
        for (Map.Entry<String, String> entry : readAssets(context, PLUGIN_CONFIG).entrySet()) {
            try {
                // A key such as " 2 " becomes 2 and its value is trimmed; a non-numeric key is
                // logged and skipped. If two keys give the same number, such as "2" and "02", the
                // one iterated later wins.
                supportedPlugins.put(Integer.parseInt(entry.getKey().trim()), entry.getValue().trim());
            } catch (NumberFormatException e) {
                TaldaLiaLog.e("plugin type is not a number: " + entry.getKey());
            }
        }
    }

    public SDKParams getSDKChannelParams(Context context) {
        return new SDKParams(readAssets(context, CHANNEL_CONFIG));
    }

    public SDKParams getSDKGameParams(Context context) {
        return new SDKParams(readAssets(context, GAME_CONFIG));
    }

    public Bundle getMetaData(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                return appInfo.metaData;
            }
        } catch (Exception e) {
            TaldaLiaLog.e("getMetaData error: " + e.getMessage());
        }
        // Returning an empty Bundle instead of null lets callers read keys without a null check.
        return new Bundle();
    }

    /**
     * Creates the plug-in of the type, handing it the game Activity when it takes one; null when no
     * plug-in of that type is listed or it cannot be made.
     */
    public Object initPlugin(int type) {
        String className = supportedPlugins.get(type);
        if (className == null) {
            TaldaLiaLog.d("no plugin of type " + type);
            return null;
        }
        try {
            Class<?> clazz = Class.forName(className);
            try {
                // A constructor that takes an Activity is tried first and is given the SDK's
                // context; the no-argument constructor is used only when no such constructor
                // exists.
                return clazz.getDeclaredConstructor(android.app.Activity.class)
                        .newInstance(TaldaLiaSDK.getInstance().getContext());
            } catch (NoSuchMethodException e) {
                return clazz.getDeclaredConstructor().newInstance();
            }
        } catch (Exception e) {
            TaldaLiaLog.e("initPlugin " + className + " error: " + e);
            // A class that cannot be found and a constructor that fails both end here as a logged
            // null.
            return null;
        }
    }

    private static Map<String, String> readAssets(Context context, String file) {
        Map<String, String> map = new HashMap<>();
        try (InputStream in = context.getAssets().open(file)) {
            Properties properties = new Properties();
            // Reading through a UTF-8 reader keeps non-ASCII values intact; Properties.load on a
            // raw stream would decode them as ISO-8859-1.
            properties.load(new java.io.InputStreamReader(in, "UTF-8"));
            // stringPropertyNames returns only entries whose key and value are both strings.
            for (String key : properties.stringPropertyNames()) {
                map.put(key, properties.getProperty(key));
            }
        } catch (Exception e) {
            TaldaLiaLog.e("read " + file + " error: " + e.getMessage());
        }
        return map;
    }
}
