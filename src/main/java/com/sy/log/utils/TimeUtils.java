package com.sy.log.utils;

public class TimeUtils {

    /**
     * Current time in seconds.
     */
    public static long getCurrentTs() {
        return System.currentTimeMillis() / 1000;
    }
}
