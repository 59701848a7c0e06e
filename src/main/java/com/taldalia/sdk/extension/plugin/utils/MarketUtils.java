package com.taldalia.sdk.extension.plugin.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.log.TaldaLiaLog;

/**
 * Opens an app's page in the installed app store and answers under code 1021.
 */
public class MarketUtils {

    private static MarketUtils tools;

    private MarketUtils() {
    }

    public static MarketUtils getTools() {
        if (tools == null) {
            tools = new MarketUtils();
        }
        return tools;
    }

    /**
     * @param appPkg package whose page is opened; empty means this game's own package
     */
    public void launchAppDetail(Context context, String appPkg) {
        try {
            if (TextUtils.isEmpty(appPkg)) {
                appPkg = context.getPackageName();
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1021, true, appPkg);
        } catch (Exception e) {
            TaldaLiaLog.e("launchAppDetail error: " + e.getMessage());
            TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1021, false, "market not found");
        }
    }
}
