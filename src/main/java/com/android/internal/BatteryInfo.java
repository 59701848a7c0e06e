package com.android.internal;

/** 电量广播的结果。 */
public final class BatteryInfo {
    /** 充电类型：0 未充电，1 AC，2 USB，4 无线 */
    public int chargeType;
}
