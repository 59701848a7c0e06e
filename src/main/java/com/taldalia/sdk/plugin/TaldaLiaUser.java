/*
 * Forwards the game's login, logout, exit and extension calls to the user plugin created by
 * PluginFactory in init(). A call made before init, or when no plugin was created, returns at
 * once.
 */
package com.taldalia.sdk.plugin;

import com.taldalia.sdk.IUser;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.base.PluginFactory;
import com.taldalia.sdk.log.TaldaLiaLog;

/**
 * Entry point for the game's user calls, forwarded to the user plugin (type 1). Until init() sets
 * the plugin, every call does nothing.
 */
public class TaldaLiaUser {
    private static TaldaLiaUser instance;
    /**
     * Null until init, and still null when the factory does not create a user plugin.
     */
    private IUser userPlugin;

    private TaldaLiaUser() {
    }

    public static TaldaLiaUser getInstance() {
        if (instance == null) {
            instance = new TaldaLiaUser();
        }
        return instance;
    }

    public void init() {
        userPlugin = (IUser) PluginFactory.getInstance().initPlugin(IUser.PLUGIN_TYPE);
    }

    public void login() {
        // Only login logs a missing plugin; the other methods return without any log.
        if (userPlugin == null) {
            TaldaLiaLog.e("login: no user plugin");
            return;
        }
        userPlugin.login();
    }

    public void switchLogin() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.switchLogin();
    }

    public void logout() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.logout();
    }

    public void exit() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.exit();
    }

    public void extEventFunc(String data) {
        if (userPlugin == null) {
            return;
        }
        userPlugin.extEventFunc(data);
    }

    public void extendedFunctionInterface(int id, String value) {
        if (userPlugin == null) {
            return;
        }
        // The plugin receives the SDK's current Activity, which may be null if none is set.
        userPlugin.extendedFunctionInterface(TaldaLiaSDK.getInstance().getContext(), id, value);
    }
}
