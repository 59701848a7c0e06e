/*
 * Classifies a risk by bumping its count: a result of 1 gives NEW and any later count gives
 * REPEATED. For example, the second call for type 3 and name "x" returns REPEATED.
 */
package com.android.internal;

/** 按出现次数判定风险。 */
public final class RiskClassifier {

    public final RiskCounter counter;

    public RiskClassifier(RiskCounter counter) {
        this.counter = counter;
    }

    public RiskOccurrence classify(int riskType, String name) {
        return counter.increment(riskType, name) == 1 ? RiskOccurrence.NEW : RiskOccurrence.REPEATED;
    }
}
