package com.android.internal;

/** AntiMemHack 风险回调。 */
public interface AbstractHandler {
    void AbstractBase(int riskType, String name, String eco);
}
