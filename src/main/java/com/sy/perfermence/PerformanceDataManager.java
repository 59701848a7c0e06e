package com.sy.perfermence;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Holds what the performance samples are sent with: the game's context (an Activity, so alerts can
 * run on its UI thread), the user id and the extra app id.
 */
public final class PerformanceDataManager {
    private static PerformanceDataManager instance;

    public Context context;
    public String userId = "";
    public String extraAppid = "";

    public static synchronized PerformanceDataManager getInstance() {
        if (instance == null) {
            instance = new PerformanceDataManager();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /** Whether this process is in the foreground now. */
    public boolean isFront() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public String getUserId() {
        return userId;
    }

    public String getExtraAppid() {
        return extraAppid;
    }
}
