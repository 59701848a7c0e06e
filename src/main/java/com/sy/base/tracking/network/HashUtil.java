/*
 * Provides MD5 hex digests of strings, plus a shared SecureRandom that is created once when the
 * class loads.
 */
package com.sy.base.tracking.network;

import java.security.MessageDigest;
import java.security.SecureRandom;

public class HashUtil {

    /**
     * Null if creating or first using the generator threw, so callers must check for null before
     * drawing from it.
     */
    public static SecureRandom random;

    static {
        try {
            random = new SecureRandom();
            random.nextInt();
        } catch (Throwable e) {
            random = null;
        }
    }

    public static String md5(String s) {
        String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            // Uses the platform default charset, so the same text can hash differently on
            // platforms whose default encodings differ.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            // Each byte becomes two lowercase hex digits, giving a 32-character result for MD5's
            // 16 bytes.
            for (byte aMessageDigest : messageDigest)
                hexString.append(String.format("%02x", aMessageDigest));
            return hexString.toString();

        } catch (Exception e) {
        }
        // Reached only when hashing throws; the prefix keeps this value distinguishable from a
        // real hex digest.
        return "FALLBACK_" + s.hashCode();
    }
}
