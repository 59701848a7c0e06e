/*
 * Static store of risks. record keeps only the latest rule and time per "type:name" key and
 * overwrites earlier ones, so record(3, "x", "NEW", 5) stores "NEW@5" under "3:x".
 */
package com.android.internal;

import java.util.BitSet;
import java.util.concurrent.ConcurrentHashMap;

/** 风险记录：键为 "类型:名称"，值为 "判定@时间戳"；另记出现过的风险类型。 */
public final class RiskRecords {

    public static final ConcurrentHashMap<String, String> entries = new ConcurrentHashMap<>();

    public static final BitSet riskTypes = new BitSet();

    public static void record(int riskType, String name, String rule, long time) {
        entries.put(riskType + ":" + name, rule + "@" + time);
    }

    /** 出现过的风险类型的副本，用于内容去重 */
    public static Object riskTypesSnapshot() {
        // BitSet is not thread-safe, so this lock only protects the clone if writers lock
        // riskTypes too.
        synchronized (riskTypes) {
            return riskTypes.clone();
        }
    }
}
