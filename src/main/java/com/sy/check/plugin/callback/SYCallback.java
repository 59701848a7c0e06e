/*
 * One hook with no arguments, which the integrating game implements.
 */
package com.sy.check.plugin.callback;

/**
 * 风控回调：风控动作为回调（99）时在主线程通知接入方。
 */
public interface SYCallback {
    void onRiskCallback();
}
