/*
 * Shared static slots with no initialization here; entries stays null until assigned.
 */
package com.sy.base.tracking.network;

import java.util.concurrent.ConcurrentHashMap;

/**
 * SDK 内部静态缓存。
 */
public final class SdkCache {

    public static String localUnionId;

    public static ConcurrentHashMap<String, String> entries;
}
