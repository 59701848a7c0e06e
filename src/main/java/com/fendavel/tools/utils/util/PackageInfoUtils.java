/*
 * Resolves short app aliases to package names for install-time lookups, probes for a package by
 * its data and app directory paths, and lists installed packages while storing the list's text in
 * the shared packageInfos field.
 */
package com.fendavel.tools.utils.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Installed-package facts; packageInfos caches the last listing for the emulator probes. */
public class PackageInfoUtils {
    /**
     * Overwritten by each getPackagesInfo call in List.toString form, e.g. "[a.b, c.d]"; empty
     * until the first call.
     */
    public static String packageInfos = "";

    private static String packageOf(Context context, String app) {
        switch (app) {
            case "wechat": return "com.tencent.mm";
            case "qq": return "com.tencent.mobileqq";
            case "zhifubao": return "com.eg.android.AlipayGphone";
            case "taobao": return "com.taobao.taobao";
            case "oneself": return context.getPackageName();
            // Unknown aliases pass through unchanged, so a full package name also works.
            default: return app;
        }
    }

    /** First install time in millis, 0 when the app is not installed. */
    public static long getAppInstallTime(Context context, String app) {
        try { return context.getPackageManager().getPackageInfo(packageOf(context, app), 0).firstInstallTime; } catch (Throwable e) { return 0; }
    }

    public static boolean isAppExist(String packageName) {
        // Uses file paths rather than the package manager; either directory existing counts as
        // present.
        return new File("/data/data/" + packageName).exists() || new File("/data/app/" + packageName).exists();
    }

    public static List<String> getPackagesInfo(Context context) {
        List<String> names = new ArrayList<>();
        for (PackageInfo p : context.getPackageManager().getInstalledPackages(0)) names.add(p.packageName);
        packageInfos = names.toString();
        return names;
    }
}
