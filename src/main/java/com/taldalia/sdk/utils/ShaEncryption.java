/*
 * Hashes text with SHA-1 over its UTF-8 bytes and returns the digest as lower-case hex.
 */
package com.taldalia.sdk.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ShaEncryption {

    /** Lower-case hex SHA-1 of the UTF-8 text. */
    public static String encode(String text) throws UnsupportedEncodingException {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
                // %02x keeps leading zeros, so each of the 20 digest bytes gives two characters; a
                // byte of 10 gives "0a" and the result is 40 long.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
