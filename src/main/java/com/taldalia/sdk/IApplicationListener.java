/*
 * Callbacks through which an application proxy forwards its lifecycle; the resource and
 * system-service lookups return values to the proxy.
 */
package com.taldalia.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public interface IApplicationListener {
    void onProxyAttachBaseContext(Context base);

    void onProxyCreate();

    void onProxyTerminate();

    void onProxyConfigurationChanged(Configuration newConfig);

    Resources onProxyGetResource();

    Object onProxyGetSystemService(String name);
}
