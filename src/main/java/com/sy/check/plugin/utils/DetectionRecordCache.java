package com.sy.check.plugin.utils;

import com.android.internal.DetectionRecord;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An insertion-ordered LinkedHashMap that removes its oldest entry once it grows past 2000
 * entries.
 */
class DetectionRecordCache extends LinkedHashMap<String, DetectionRecord> {
    public DetectionRecordCache() {
        super(256, 0.75f, false);
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry eldest) {
        return size() > 2000;
    }
}
