/*
 * Returns the lower-case hex MD5 of the package's first signing certificate, or an empty string
 * when the lookup, the signature array or the digest fails.
 */
package com.fendavel.tools.utils.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class AppSigning {
    /** MD5 hex of the app's first signing certificate. */
    public static String getMD5(Context context) {
        try {
            byte[] cert = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            StringBuilder sb = new StringBuilder();
            // A byte is formatted unsigned by %02x, so each of the 16 digest bytes gives exactly
            // two hex digits and the result is 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(cert)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Throwable e) { return ""; }
    }
}
