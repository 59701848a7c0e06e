package com.taldalia.sdk.extension.plugin.debug;

import android.content.Context;

import com.taldalia.sdk.log.TaldaLiaLog;

/**
 * Debug hook around the extended functions: it logs each call and each result, and hands no mock
 * data back, so every code goes on to its real handling.
 */
public class ExtFunctionMockDataHandler {

    private static final String TAG = "ExtFunctionMock";

    /**
     * @return true when the call was answered here; the real handling is then skipped
     */
    public static boolean handleExtendedFunctionBefore(Context context, int eventCode, String parameter) {
        TaldaLiaLog.d(TAG + " before eventCode=" + eventCode + ", parameter=" + parameter);
        return false;
    }

    /**
     * Asked for codes the plug-in does not know.
     *
     * @return true when the call was answered here
     */
    public static boolean handleExtendedFunctionAfter(Context context, int eventCode, String parameter) {
        TaldaLiaLog.d(TAG + " unhandled eventCode=" + eventCode + ", parameter=" + parameter);
        return false;
    }

    public static void handleExtendedFunctionLog(int resultCode, boolean isSuccess, String result) {
        TaldaLiaLog.d(TAG + " result code=" + resultCode + ", success=" + isSuccess + ", result=" + result);
    }
}
