/*
 * Static helpers: a blank-string test, a toast shown only when the SDK environment value is 0, a
 * lookup of manifest meta-data, and config lookups through PluginFactory.
 */
package com.taldalia.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.taldalia.sdk.base.PluginFactory;
import com.taldalia.sdk.log.TaldaLiaLog;

public class SDKTools {

    public static boolean isNullOrEmpty(String str) {
        // Text made only of whitespace also counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * Shows a toast only in the develop environment (IS_DEVELOP in the channel config).
     */
    public static void showDevelopToast(final Context context, final String msg) {
        TaldaLiaLog.d(msg);
        // Only an environment value of 0 shows the toast; the message has been logged above in
        // every case.
        if (context == null || TaldaLiaSDK.getInstance().getEnvTaldaLiaServerURL() != 0) {
            return;
        }
        // Posting to the main looper lets callers on worker threads show a toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null && metaData.containsKey(key)) {
                // String.valueOf turns numeric or boolean meta-data into text; an integer 5
                // becomes "5".
                return String.valueOf(metaData.get(key));
            }
        } catch (Exception e) {
            TaldaLiaLog.e("getMetaData error: " + e.getMessage());
        }
        // null means either the key is absent or the lookup failed.
        return null;
    }

    /**
     * A value from the SDK's config files: type 1 the game config (taldalia.properties), type 2 the
     * channel config (taldalia_channel_config.properties).
     */
    public static String getConfig(Context context, String key, int type) {
        // Each call reads the asset file again; any type other than 1 reads the channel config.
        SDKParams params = type == 1 ? PluginFactory.getInstance().getSDKGameParams(context)
                : PluginFactory.getInstance().getSDKChannelParams(context);
        return params.getString(key);
    }
}
