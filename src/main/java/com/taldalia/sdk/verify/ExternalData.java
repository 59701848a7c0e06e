/*
 * Holds three process-wide static values, an app name, a channel and an int aid, each set and read
 * through plain static accessors.
 */
package com.taldalia.sdk.verify;

/**
 * App name, channel and aid from assets/taldalia.properties (see AssetsUtils).
 */
public class ExternalData {
    private static String touTiaoAppName;
    private static String touTiaoChannel;
    /**
     * Stays 0 until setTouTiaoAid is called; the two strings stay null until set.
     */
    private static int touTiaoAid;

    public static void setTouTiaoAppName(String appName) { touTiaoAppName = appName; }
    public static String getTouTiaoAppName() { return touTiaoAppName; }
    public static void setTouTiaoChannel(String channel) { touTiaoChannel = channel; }
    public static String getTouTiaoChannel() { return touTiaoChannel; }
    public static void setTouTiaoAid(int aid) { touTiaoAid = aid; }
    public static int getTouTiaoAid() { return touTiaoAid; }
}
