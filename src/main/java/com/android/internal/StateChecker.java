/*
 * Turns the active network into a number, using the context stored in ReceiverRegistry. A missing
 * context, no connected network or any exception gives 0.
 */
package com.android.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 网络状态：0 无网络或未知，1 WiFi，2 移动网络，3 其他。 */
public final class StateChecker {

    public static int getState() {
        try {
            Context context = ReceiverRegistry.context;
            if (context == null) return 0;
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) return 0;
            // For example, connected WiFi gives 1, mobile data gives 2 and ethernet falls through
            // to 3.
            if (info.getType() == ConnectivityManager.TYPE_WIFI) return 1;
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) return 2;
            return 3;
        } catch (Throwable e) {
            return 0;
        }
    }
}
