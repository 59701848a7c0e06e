package com.android.internal;

/** AntiMemHack 启动配置。 */
public final class AbstractData {
    /** 检测模式 */
    public int AbstractBase;
    /** 拼接阈值 */
    public int AbstractCore;
    /** native 调试日志 */
    public boolean AbstractData;
    /** 是否启动内存模式检测线程 */
    public boolean AbstractHandler;
}
