package com.taldalia.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.netease.yofun.external.Api;
import com.taldalia.sdk.log.TaldaLiaLog;

// Android 应用启动拦截
// onCreate前拦截
public class MumuApplication implements IApplicationListener {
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
