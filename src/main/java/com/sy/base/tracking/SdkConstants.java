/*
 * Holds the plugin version string as a single public constant.
 */
package com.sy.base.tracking;

public final class SdkConstants {
    public static final String SDK_PLUGIN_VERSION = "1.0.9";

    private SdkConstants() {
    }
}
