/*
 * Sends every SDK log line to Android's log under the single tag "TaldaLiaSDK", at one of four
 * levels.
 */
package com.taldalia.sdk.log;

import android.util.Log;

public class TaldaLiaLog {
    private static final String TAG = "TaldaLiaSDK";

    public static void d(String msg) {
        // String.valueOf turns a null msg into the text "null", so nothing null is passed as the
        // message.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
