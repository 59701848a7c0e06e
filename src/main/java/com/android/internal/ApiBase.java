package com.android.internal;

/** 风控动作配置。 */
public final class ApiBase {
    /** 是否处理 */
    public boolean AbstractBase;
    /** 动作：1 退出，2 弹窗，3 不处理，99 回调 */
    public int AbstractCore;
    /** 弹窗文案 */
    public String AbstractData;
}
