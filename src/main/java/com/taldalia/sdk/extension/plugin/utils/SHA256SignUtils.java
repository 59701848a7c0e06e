/*
 * Builds an HMAC-SHA256 of data under key, with both strings UTF-8 encoded, and returns it as
 * lower-case hex.
 */
package com.taldalia.sdk.extension.plugin.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 signatures in lower-case hex.
 */
public class SHA256SignUtils {

    public static String Sha256Sign(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] digest = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff stops negative bytes from sign-extending, so byte -1 becomes "ff"
            // and 10 becomes "0a"; the 32 bytes always give 64 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
