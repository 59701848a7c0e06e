package com.taldalia.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.netease.yofun.external.Api;
import com.taldalia.sdk.log.TaldaLiaLog;

// Android 应用启动拦截
// onCreate前拦截
// As the app's Application it hands each stage to TaldaLiaSDK, which then calls the proxy listeners
// (this class again, named in meta-data TALDALIA_APPLICATION_PROXY_NAME).
public class MumuApplication extends Application implements IApplicationListener {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        TaldaLiaSDK.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TaldaLiaSDK.getInstance().onAppCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TaldaLiaSDK.getInstance().onAppConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        TaldaLiaSDK.getInstance().onTerminate();
    }

    /**
     * The base argument is ignored and the Application comes from TaldaLiaSDK, so it must already be
     * set before attach runs.
     */
    @Override
    public void onProxyAttachBaseContext(Context base) {
        Api.getInstance().applicationAttach(TaldaLiaSDK.getInstance().getApplication());
    }

    @Override
    public void onProxyCreate() {
        TaldaLiaLog.d("onProxyCreate");
        // Forwards the create stage to the channel API after attach has already been forwarded.
        Api.getInstance().applicationCreate(TaldaLiaSDK.getInstance().getApplication());
    }

    @Override
    public void onProxyTerminate() {

    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public Resources onProxyGetResource() {
        return null;
    }

    @Override
    public Object onProxyGetSystemService(String name) {
        return null;
    }
}
