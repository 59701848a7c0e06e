/*
 * A lazily created singleton whose channel getters all go through getConfig. getConfig loads the
 * properties map on first use and keeps it in channelConfig, so later reads skip the asset.
 * getGameDeveloperAppId and getSdkVer first store the given context in ContextManager, so they
 * work as a first call. The other channel getters depend on a context already set there.
 */
package com.sy.log.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.sy.base.tracking.network.ConfigLoader;

import java.util.HashMap;

/**
 * Package and channel facts sent with every log request. Channel values come from the asset
 * taldalia_channel_config.properties, read once through the context held by ContextManager.
 */
public class PackagerManager {

    private static final String CHANNEL_CONFIG = "taldalia_channel_config.properties";

    private static volatile PackagerManager instance;
    private volatile String effectId = "";
    /**
     * A raw map from ConfigLoader; null means not loaded yet.
     */
    private volatile HashMap channelConfig;

    private PackagerManager() {
    }

    public static PackagerManager getInstance() {
        if (instance == null) {
            synchronized (PackagerManager.class) {
                if (instance == null) {
                    instance = new PackagerManager();
                }
            }
        }
        return instance;
    }

    public String getEffectId() {
        return effectId;
    }

    public void setEffectId(String effectId) {
        this.effectId = effectId;
    }

    /**
     * A failed read is not cached, so a later call retries once a context is set.
     */
    private String getConfig(String key) {
        // The field is read once into a local, so one call works on a single map. Two threads
        // arriving together may each load the file, and the later assignment replaces the earlier.
        HashMap config = channelConfig;
        if (config == null) {
            config = ConfigLoader.loadAssetProperties(ContextManager.getInstance().getContext(), CHANNEL_CONFIG);
            if (config == null) return "";
            channelConfig = config;
        }
        Object value = config.get(key);
        // A missing key gives ""; any other value is sent as its toString text.
        return value == null ? "" : value.toString();
    }

    public String getAppId() {
        return getConfig("TALDALIA_APPID");
    }

    public String getChannelId() {
        return getConfig("TALDALIA_CHANNEL");
    }

    public String getSubChannelId() {
        return getConfig("TALDALIA_SUB_CHANNEL");
    }

    public String getChannelDealerId() {
        return getConfig("TALDALIA_CHANNEL_DEALER_ID");
    }

    public String getChannelDealer() {
        return getConfig("TALDALIA_CHANNEL_DEALER");
    }

    public String getGameDeveloperAppId(Context context) {
        ContextManager.getInstance().setContext(context);
        return getAppId();
    }

    public String getSdkVer(Context context) {
        ContextManager.getInstance().setContext(context);
        return getConfig("TALDALIA_SDK_VERSION_NAME");
    }

    public String getVersionName(Context context) {
        try {
            // Flag 0 asks for no extra package details. A null context or an unknown package is
            // caught below and gives "".
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    /**
     * True when the application meta-data CLOSE_PERMISSION is set to true (boolean or string).
     */
    public boolean isPermissionClosed() {
        try {
            Context context = ContextManager.getInstance().getContext();
            // With no context set yet the answer is false.
            if (context == null) return false;
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) return false;
            Object value = info.metaData.get("CLOSE_PERMISSION");
            // parseBoolean ignores case, so Boolean true, "true" or "TRUE" give true. Any other
            // value, "1" included, gives false.
            return value != null && Boolean.parseBoolean(value.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
