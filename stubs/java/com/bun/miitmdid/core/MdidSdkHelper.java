/* Stand-in for the MSA OAID SDK entry point (see README). */
package com.bun.miitmdid.core;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IIdentifierListener;

/**
 * The vendor library and its native part are not served here, so this stand-in behaves as on a
 * device the SDK does not support: InitSdk answers 1008612 and never calls the listener.
 */
public class MdidSdkHelper {
    public static final int SDK_VERSION_CODE = 20230516;

    /** Accepts any non-empty certificate text. */
    public static boolean InitCert(Context context, String cert) {
        return !TextUtils.isEmpty(cert);
    }

    public static void setGlobalTimeout(long timeout) {
    }

    public static int InitSdk(Context context, boolean isSDKLogOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener) {
        return 1008612;
    }
}
