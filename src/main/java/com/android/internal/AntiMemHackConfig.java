package com.android.internal;

/** AntiMemHack 启动配置。 */
public final class AntiMemHackConfig {
    /** 检测模式 */
    public int detectMode;
    /** 拼接阈值 */
    public int stitchThreshold;
    /** native 调试日志 */
    public boolean debugLog;
    /** 是否启动内存模式检测线程 */
    public boolean startDetectionThread;
}
