/*
 * A singleton, created on first use, that on init reads the device id through GUtils and logs it
 * together with the SDK's analytics URL.
 */
package com.taldalia.sdk.analytics;

import android.app.Activity;

import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.taldalia.sdk.utils.GUtils;

/**
 * The SDK's own analytics agent (TALDALIA_ANALYTICS): keeps the device id for its reports.
 */
public class UDAgent {
    private static UDAgent instance;
    private String deviceID;

    private UDAgent() {
    }

    public static UDAgent getInstance() {
        if (instance == null) {
            instance = new UDAgent();
        }
        return instance;
    }

    public void init(Activity context) {
        // deviceID stays null until init has run.
        deviceID = GUtils.getDeviceID(context);
        TaldaLiaLog.d("UDAgent init, url=" + TaldaLiaSDK.getInstance().getAnalyticsURL() + ", device=" + deviceID);
    }
}
