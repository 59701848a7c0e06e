/*
 * Sends messages to the Android log under one fixed tag, with a short prefix giving each message's
 * level.
 */
package com.sy.base.tracking.network;

import android.util.Log;

public class TrackingLog {
    private static final String TAG = "TrackingLog";

    public static void logInfo(String message) {
        Log.i(TAG, "i: " + message);
    }

    public static void logWarn(String message) {
        Log.w(TAG, "w: " + message);
    }

    public static void logError(String message) {
        Log.e(TAG, "e: " + message);
    }
}
