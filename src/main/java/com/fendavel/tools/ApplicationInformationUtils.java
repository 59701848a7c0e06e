/*
 * Lazily created singleton that holds the application context and a block flag and answers device
 * and app identity queries. block starts true. ignorePrivacy and initServerDevStr clear it, and
 * nothing in this class sets it back. While blocked, getDevStr returns NOT_AGREED and getAndroidId
 * returns "", while the other getters ignore the flag. The device string is read from shared
 * preferences under "dev_str".
 */
package com.fendavel.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.fendavel.tools.deviceStr.IDevStrListener;
import com.fendavel.tools.utils.net.AsynchronousOperationUtils;
import com.taldalia.game.util.SharedPreferencesUtils;
import com.taldalia.module_oaid.OaidOperateUtils;

import java.util.HashMap;

/**
 * Device and app identity for the SDK. Until the privacy agreement is accepted (initServerDevStr is
 * called from the 991004 event) or ignored, checkBlock is true and the device string reads as the
 * not-agreed placeholder.
 */
public class ApplicationInformationUtils {
    public static final String NOT_AGREED = "协议未被同意";
    public static String webId = "";
    public static String expand = "";

    /**
     * volatile is needed for the double-checked locking below, so another thread never sees a
     * partly built instance.
     */
    private static volatile ApplicationInformationUtils instance;
    private Context appContext;
    private volatile boolean block = true;
    private String ext = "";

    private ApplicationInformationUtils() {
    }

    public static ApplicationInformationUtils getInstance() {
        if (instance == null) {
            synchronized (ApplicationInformationUtils.class) {
                if (instance == null) {
                    instance = new ApplicationInformationUtils();
                }
            }
        }
        return instance;
    }

    public void onAppAttach(Context context) {
        if (context != null) {
            // The application context is preferred, so the singleton does not hold on to an
            // Activity. The passed context is the fallback when getApplicationContext returns
            // null.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public void ignorePrivacy() {
        block = false;
    }

    public boolean checkBlock() {
        return block;
    }

    /** Called once the agreement is accepted: unblocks and fetches the device string from the server. */
    public void initServerDevStr(Context context, IDevStrListener listener) {
        // block is cleared before the fetch starts, so getDevStr stops returning NOT_AGREED at
        // once. Until a value is stored under "dev_str" it returns "" instead.
        block = false;
        onAppAttach(context);
        AsynchronousOperationUtils.getDevStr(context, listener, new HashMap<String, Object>());
    }

    public String getDevStr(Context context) {
        if (block) {
            return NOT_AGREED;
        }
        // A passed context wins and appContext is only the fallback; with both null the result is
        // "".
        Context ctx = context != null ? context : appContext;
        if (ctx == null) {
            return "";
        }
        return (String) SharedPreferencesUtils.getParam(ctx, "dev_str", "");
    }

    /**
     * Without an attached context the result is "", and a null OAID is also turned into "".
     */
    public String getOaid() {
        if (appContext == null) {
            return "";
        }
        String oaid = OaidOperateUtils.getInstance(appContext).getOaid();
        return oaid == null ? "" : oaid;
    }

    public String getAndroidId(Context context) {
        // Android ID is withheld while blocked, and a null context or null id also gives "".
        if (block || context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * ext starts as "" and nothing in this class assigns it.
     */
    public String getExt() {
        return ext;
    }

    public String getDeviceName(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public String getOsVer() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Any failure, including a null context or a missing package, gives "", and so does an empty
     * or null versionName.
     */
    public String getApkVer(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return TextUtils.isEmpty(info.versionName) ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
