/*
 * Forwards calls to the ad-report plugin by reflection, because the plugin object has no known
 * interface type. init() must run first. Until it does, or when the factory returns null, every
 * public method does nothing. Each public method only names a method and its exact parameter types
 * for call(), which looks it up and invokes it without throwing.
 */
package com.taldalia.sdk.plugin;

import com.taldalia.sdk.UserExtraData;
import com.taldalia.sdk.base.PluginFactory;
import com.taldalia.sdk.log.TaldaLiaLog;

import java.lang.reflect.Method;

/**
 * Hands lifecycle calls and ad data reports to the ad-report plugin (type 7) when the plug-in list
 * names one; a call the plugin has no method for is skipped.
 */
public class TaldaLiaExtraADUser {
    public static final int PLUGIN_TYPE = 7;

    private static TaldaLiaExtraADUser instance;
    private Object pluginInstance;

    private TaldaLiaExtraADUser() {
    }

    public static TaldaLiaExtraADUser getInstance() {
        if (instance == null) {
            instance = new TaldaLiaExtraADUser();
        }
        return instance;
    }

    public void init() {
        pluginInstance = PluginFactory.getInstance().initPlugin(PLUGIN_TYPE);
    }

    /**
     * getMethod finds only public methods, inherited ones included, whose name and parameter types
     * match exactly, so a plugin method with another signature counts as missing.
     */
    private void call(String name, Class<?>[] types, Object... args) {
        // With no plugin object the call is dropped quietly, with no log.
        if (pluginInstance == null) {
            return;
        }
        try {
            Method method = pluginInstance.getClass().getMethod(name, types);
            // Primitive arguments arrive boxed as Integer and are unboxed by invoke to fit the int
            // parameters.
            method.invoke(pluginInstance, args);
        } catch (NoSuchMethodException e) {
            // A missing method is expected and logged only at debug level.
            TaldaLiaLog.d("ad plugin has no " + name);
        } catch (Exception e) {
            // Any other failure, including an exception thrown inside the plugin, is logged as an
            // error and not passed on to the caller.
            TaldaLiaLog.e("ad plugin " + name + " error: " + e);
        }
    }

    public void onPause() {
        // An empty type array matches only a no-argument onPause.
        call("onPause", new Class<?>[0]);
    }

    public void onResume() {
        call("onResume", new Class<?>[0]);
    }

    public void onStop() {
        call("onStop", new Class<?>[0]);
    }

    public void onDestroy() {
        call("onDestroy", new Class<?>[0]);
    }

    public void onRestart() {
        call("onRestart", new Class<?>[0]);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // int.class and the array classes must match the plugin's declared types; a method that
        // takes Integer would not be found.
        call("onRequestPermissionsResult", new Class<?>[]{int.class, String[].class, int[].class},
                requestCode, permissions, grantResults);
    }

    public void initADConfig() {
        call("initADConfig", new Class<?>[0]);
    }

    public void loginDataReport(String loginUserId) {
        call("loginDataReport", new Class<?>[]{String.class}, loginUserId);
    }

    public void registerDataReport(String registerUserId) {
        call("registerDataReport", new Class<?>[]{String.class}, registerUserId);
    }

    public void payDataReoprt(String orderInfo) {
        // The lookup uses this exact string, so changing its spelling here would stop it matching
        // the plugin's method.
        call("payDataReoprt", new Class<?>[]{String.class}, orderInfo);
    }

    public void payStartReport(String orderInfo) {
        call("payStartReport", new Class<?>[]{String.class}, orderInfo);
    }

    public void submitGameData(UserExtraData data) {
        // The parameter must be declared as exactly UserExtraData; a method that takes a supertype
        // is not found by getMethod.
        call("submitGameData", new Class<?>[]{UserExtraData.class}, data);
    }

    public void extendedFunctionInterface(int resultCode, String jsonData) {
        call("extendedFunctionInterface", new Class<?>[]{int.class, String.class}, resultCode, jsonData);
    }

    public void exit() {
        call("exit", new Class<?>[0]);
    }
}
