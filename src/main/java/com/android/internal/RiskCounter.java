/*
 * Thread-safe counts keyed by "type:name", e.g. "3:x". computeIfAbsent creates the counter
 * atomically, so two concurrent first calls get 1 and 2, never 1 twice.
 */
package com.android.internal;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** 各风险（类型 + 名称）出现的次数。 */
public final class RiskCounter {

    public final ConcurrentHashMap<String, AtomicInteger> counts = new ConcurrentHashMap<>();

    public int increment(int riskType, String name) {
        return counts.computeIfAbsent(riskType + ":" + name, k -> new AtomicInteger()).incrementAndGet();
    }
}
