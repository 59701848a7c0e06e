package com.android.internal;

/** 风控动作配置。 */
public final class RiskActionConfig {
    /** 是否处理 */
    public boolean handle;
    /** 动作：1 退出，2 弹窗，3 不处理，99 回调 */
    public int action;
    /** 弹窗文案 */
    public String message;
}
