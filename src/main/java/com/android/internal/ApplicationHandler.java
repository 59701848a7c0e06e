package com.android.internal;

import java.util.BitSet;
import java.util.concurrent.ConcurrentHashMap;

/** 风险记录：键为 "类型:名称"，值为 "判定@时间戳"；另记出现过的风险类型。 */
public final class ApplicationHandler {

    public static final ConcurrentHashMap<String, String> AbstractBase = new ConcurrentHashMap<>();

    public static final BitSet AbstractManager = new BitSet();

    public static void AbstractBase(int riskType, String name, String rule, long time) {
        AbstractBase.put(riskType + ":" + name, rule + "@" + time);
    }

    /** 出现过的风险类型的副本，用于内容去重 */
    public static Object AbstractBase() {
        synchronized (AbstractManager) {
            return AbstractManager.clone();
        }
    }
}
