/*
 * The two results RiskClassifier returns: NEW for the first count and REPEATED for every later
 * one.
 */
package com.android.internal;

/** 风险记录的判定：首次出现或重复出现。 */
public enum RiskOccurrence {
    NEW,
    REPEATED
}
