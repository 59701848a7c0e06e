package com.fendavel.tools.utils.util;

import android.content.Context;

public class VirtualApkCheckUtil {
    private static final VirtualApkCheckUtil INSTANCE = new VirtualApkCheckUtil();
    public static VirtualApkCheckUtil getSingleInstance() { return INSTANCE; }

    /** Running in a cloner when the data dir does not belong to this package. */
    public boolean isMulti(Context context) {
        String dir = context.getApplicationInfo().dataDir;
        return dir != null && !dir.endsWith("/" + context.getPackageName());
    }
}
