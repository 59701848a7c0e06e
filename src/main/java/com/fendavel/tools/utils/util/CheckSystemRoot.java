/*
 * Reports root when the build tags contain test-keys or any of the fixed su paths exists,
 * returning on the first hit.
 */
package com.fendavel.tools.utils.util;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class CheckSystemRoot {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su",
            "/vendor/bin/su", "/su/bin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};

    public static boolean checkRoot(Context context) {
        // Null tags skip this test instead of throwing.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) return true;
        for (String p : SU_PATHS) if (new File(p).exists()) return true;
        return false;
    }
}
