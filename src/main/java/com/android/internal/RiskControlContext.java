/*
 * Static shortcut to the context held by the SYRiskControl singleton.
 */
package com.android.internal;

import android.content.Context;

import com.sy.check.plugin.SYRiskControl;

/** 风控插件的应用上下文。 */
public final class RiskControlContext {
    /** init 前为 null */
    public static Context get() {
        return SYRiskControl.getInstance().getContext();
    }
}
