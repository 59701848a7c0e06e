package com.android.internal;

/** 初始化返回的上报配置。 */
public final class ReportConfig {
    /** 为 true 时仅在 StateChecker.getState() 非 0 时启动上报 */
    public boolean checkState;
    /** 上报间隔（秒） */
    public long interval;
}
