package com.sy.base.tracking.network;

import com.taldalia.game.utils.NativeUtils;

/**
 * The tracking server's init and report URLs. Both stay null until first resolved; setDebug
 * overwrites them with the test-server values.
 */
public class ServerUrls {

    public static volatile String initUrl;

    public static volatile String reportUrl;

    /** The encoded address is handed to the native URL restorer as it is. */
    public static String resolveUrl(String encoded) {
        return NativeUtils.restoreUrl(encoded);
    }
}
