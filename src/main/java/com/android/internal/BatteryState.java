/*
 * Shares the latest BatteryInfo across threads; volatile, so readers see the newest write.
 */
package com.android.internal;

/** 最近一次电量广播的结果，未收到时为 null。 */
public final class BatteryState {
    public static volatile BatteryInfo latest;
}
