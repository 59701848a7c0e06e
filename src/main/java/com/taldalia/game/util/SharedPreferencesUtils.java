package com.taldalia.game.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed reads and writes of the SDK's private "lanjingling" preferences file. The type of the
 * default value picks the getter, and the type of the value picks the setter.
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "lanjingling";

    public static void setParam(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object == null ? null : object.toString());
        }
        editor.apply();
    }

    public static Object getParam(Context context, String key, Object defaultObject) {
        return read(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), key, defaultObject);
    }

    /**
     * Same read, but the file is reopened in multi-process mode so a value written by another
     * process of the app is seen.
     */
    @SuppressWarnings("deprecation")
    public static Object getParamOtherWay(Context context, String key, Object defaultObject) {
        return read(context.getSharedPreferences(FILE_NAME, Context.MODE_MULTI_PROCESS), key, defaultObject);
    }

    private static Object read(SharedPreferences sp, String key, Object defaultObject) {
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }
}
