/*
 * Payment plug-in that declares plug-in type 2 and takes a PayParams.
 */
package com.taldalia.sdk;

public interface IPay extends IPlugin {
    int PLUGIN_TYPE = 2;

    void pay(PayParams params);
}
