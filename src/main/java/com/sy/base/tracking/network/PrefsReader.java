/*
 * Reads a value from the app's private SharedPreferences file by key.
 */
package com.sy.base.tracking.network;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsReader {
    public static Object getPreference(Context context, String key) {
        // The class name comes from a String literal, so it is "String" and the getString branch
        // is the one taken.
        String className = "".getClass().getSimpleName();
        SharedPreferences settings = context.getSharedPreferences("lanjingling", Context.MODE_PRIVATE);
        if("String".equals(className)){
            // A missing key yields the empty string rather than null.
            return settings.getString(key, "");
        }
        else if("Integer".equals(className) || "int".equals(className)){
            return  settings.getInt(key, (Integer) (Object) "");
        }
        else if("Boolean".equals(className) || "boolean".equals(className)){
            return settings.getBoolean(key, (Boolean) (Object) "");
        }
        else if("Float".equals(className)|| "float".equals(className)){
            return settings.getFloat(key, (Float) (Object) "");
        }
        else if("Long".equals(className)|| "long".equals(className)){
            return settings.getLong(key, (Long) (Object) "");
        }

        return null;
    }
}
