/*
 * Lazily created singleton that builds the init request parameters. They are the caller's extra
 * id, the package name, two device tokens from the native bridge, the device model, the SDK level
 * and the current time in seconds.
 */
package com.android.internal;

import android.content.Context;
import android.os.Build;

import com.sy.check.plugin.utils.SYControlNativeMethod;

import java.util.HashMap;

/**
 * 初始化请求参数。设备标识来自 dvstat，库不可用时为空串。
 */
public final class ParamsBuilder {

    private static ParamsBuilder instance;

    public static synchronized ParamsBuilder getInstance() {
        if (instance == null) {
            instance = new ParamsBuilder();
        }
        return instance;
    }

    /**
     * Every value is a String, and a null extraId is stored as null, since HashMap accepts null
     * values.
     */
    public HashMap buildParams(Context context, String extraId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("extra_id", extraId);
        params.put("package_name", context.getPackageName());
        params.put("device_id", SYControlNativeMethod.getTokenOne(context));
        params.put("uid", SYControlNativeMethod.getTokenTwo(context));
        params.put("model", String.valueOf(Build.MODEL));
        params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        // Milliseconds are divided down to whole seconds, e.g. 12345678 ms becomes "12345".
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000L));
        return params;
    }
}
