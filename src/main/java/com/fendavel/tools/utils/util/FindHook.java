/*
 * Detects hooking frameworks in the current process from two sources: the native libraries and
 * jars mapped into it, and the call stack of the current thread. isHook runs the mapping scan
 * first and consults the stack only when that finds nothing. Any exception makes the result false.
 */
package com.fendavel.tools.utils.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.taldalia.sdk.TaldaLiaSDK;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FindHook {

    private static boolean findHookAppName(Context context) {
        if (TaldaLiaSDK.getInstance().isPermissionClosed(context)) {
            Log.d("FinidHook", "findHookAppName: Permission is closed, return false");
            return false;
        }
        Log.d("FinidHook", "findHookAppName: Permission is open, continue");
        List<ApplicationInfo> packages =
                context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : packages) {
            if (applicationInfo.packageName.equals("de.robv.android.xposed.installer")) {
                return true;
            }
            if (applicationInfo.packageName.equals("com.saurik.substrate")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each /proc/<pid>/maps line ending in .so or .jar contributes its last space-separated field,
     * the mapped path; the set removes duplicates when one file is mapped several times. Any read
     * error returns false.
     */
    private static boolean findHookAppFile() {
        try {
            Set<String> libraries = new HashSet<String>();
            String mapsName = "/proc/" + android.os.Process.myPid() + "/maps";
            BufferedReader reader = new BufferedReader(new FileReader(mapsName));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.endsWith(".so") || line.endsWith(".jar")) {
                    int n = line.lastIndexOf(" ");
                    libraries.add(line.substring(n + 1));
                }
            }
            reader.close();
            for (String library : libraries) {
                if (library.contains("com.saurik.substrate")) {
                    return true;
                }
                if (library.contains("XposedBridge.jar")) {
                    return true;
                }

            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Throws and immediately catches an exception only to capture the current thread's stack.
     * Returns true on the second ZygoteInit frame or on any frame matching the listed class and
     * method pairs, otherwise false.
     */
    private static boolean findHookStack() {
        try {
            throw new Exception("findhook");
        } catch (Exception e) {
            int zygoteInitCallCount = 0;
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                if (stackTraceElement.getClassName().equals("com.android.internal.os.ZygoteInit")) {
                    zygoteInitCallCount++;
                    if (zygoteInitCallCount == 2) {
                        return true;
                    }
                }
                if (stackTraceElement.getClassName().equals("com.saurik.substrate.MS$2")
                        && stackTraceElement.getMethodName().equals("invoked")) {
                    return true;
                }
                if (stackTraceElement.getClassName()
                        .equals("de.robv.android.xposed.XposedBridge")
                        && stackTraceElement.getMethodName().equals("main")) {
                    return true;
                }
                if (stackTraceElement.getClassName()
                        .equals("de.robv.android.xposed.XposedBridge")
                        && stackTraceElement.getMethodName().equals("handleHookedMethod")) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Because of short-circuiting, findHookStack runs only when findHookAppFile returns false.
     * findHookAppFile already catches its own exceptions, so the outer catch is a final guard.
     */
    public static boolean isHook(Context context) {

        try {
            if (findHookAppFile() || findHookStack()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
