package com.sy.perfermence.utils;

/** The device-side settings of the performance monitor. */
public final class DeviceInfo {
    private static DeviceInfo instance;

    public final PerfConfig perfConfig = new PerfConfig();

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public static final class PerfConfig {
        /** Used memory, in percent of the total, from which a memory alert is reported. */
        public float memoryThreshold = 80F;
    }
}
