/*
 * Returns a device identifier: the Android secure id when the platform gives a non-empty one,
 * otherwise a random id that is made on the first call, stored under a fixed preferences key and
 * read back on later calls.
 */
package com.taldalia.sdk.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.taldalia.game.util.SharedPreferencesUtils;

import java.util.UUID;

public class GUtils {
    private static final String KEY_DEVICE_ID = "taldalia_device_id";

    /**
     * The Android id; where there is none, a random id made once and kept in preferences.
     */
    public static String getDeviceID(Context context) {
        // With no context there is nothing to read from, so the empty string comes back.
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = (String) SharedPreferencesUtils.getParam(context, KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            // A random UUID without its dashes is 32 hex characters; saving it makes later calls
            // return this same id.
            id = UUID.randomUUID().toString().replace("-", "");
            SharedPreferencesUtils.setParam(context, KEY_DEVICE_ID, id);
        }
        return id;
    }
}
