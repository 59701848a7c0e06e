/*
 * Two mutable global strings, both empty until some caller assigns them.
 */
package com.fendavel.tools.utils.util;

public class LeLanConfig {
    public static String webId = "";
    public static String expand = "";
}
