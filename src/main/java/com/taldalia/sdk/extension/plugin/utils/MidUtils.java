package com.taldalia.sdk.extension.plugin.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.taldalia.game.util.Util;
import com.taldalia.sdk.TaldaLiaSDK;

/**
 * Environment, screen and package-file helpers shared by the extension plug-in.
 */
public class MidUtils {

    private static MidUtils midUtils;

    private MidUtils() {
    }

    public static MidUtils getInstance() {
        if (midUtils == null) {
            synchronized (MidUtils.class) {
                if (midUtils == null) {
                    midUtils = new MidUtils();
                }
            }
        }
        return midUtils;
    }

    /**
     * Environment 0 is the development server, as in TaldaLiaPlugins.initEffectLogReport.
     */
    public boolean isDevEnv() {
        return TaldaLiaSDK.getInstance().getEnvTaldaLiaServerURL() == 0;
    }

    /**
     * Orientation of the game Activity; without one the application's, and portrait when neither
     * is there.
     */
    public boolean isScreenPortrait() {
        Context context = TaldaLiaSDK.getInstance().getContext();
        if (context == null) {
            context = TaldaLiaSDK.getInstance().getApplication();
        }
        if (context == null) {
            return true;
        }
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public int dip2px(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Text of a file packed in the APK, such as META-INF/LeLanADConfig.json.
     */
    public static String getMetaInfData(Context context, String fileName) {
        return Util.getChannel(context, fileName);
    }
}
