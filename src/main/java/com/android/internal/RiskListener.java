/*
 * Callback that receives each risk with its type, its name and an eco string.
 */
package com.android.internal;

/** AntiMemHack 风险回调。 */
public interface RiskListener {
    void onRisk(int riskType, String name, String eco);
}
