package com.taldalia.sdk.extension.plugin.data;

/**
 * Data kept in memory for the life of the process and shared by the extension parts.
 */
public class MidData {

    /**
     * Privacy/package config text as last answered by the server.
     */
    private static String privacyData = "";

    private static String shareData;

    public static String getPrivacyData() {
        return privacyData;
    }

    public static void setPrivacyData(String data) {
        privacyData = data;
    }

    public static String getShareData() {
        return shareData;
    }

    public static void setShareData(String data) {
        shareData = data;
    }
}
