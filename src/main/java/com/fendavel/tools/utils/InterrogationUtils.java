package com.fendavel.tools.utils;

import com.taldalia.sdk.TaldaLiaSDK;

/** Channel questions asked before privacy-sensitive probes. */
public class InterrogationUtils {
    /** True when the SDK runs in the OPPO distribution channel. */
    public static boolean isOppoChannel() {
        return "oppo".equalsIgnoreCase(TaldaLiaSDK.getInstance().getChannelDealer());
    }
}
