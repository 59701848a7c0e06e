/*
 * Holds the version strings for the logging SDK and its plugin.
 */
package com.sy.log;

public class SyLogConfigs {
    public final static String sdkVer = "1.1.7";
    public final static String pluginVer = "1.1.7";
}
