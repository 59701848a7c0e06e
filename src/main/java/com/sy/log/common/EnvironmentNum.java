package com.sy.log.common;

/** Server environment the log SDK reports to. */
public enum EnvironmentNum {
    DEV,
    DOMESTIC_PRODUCE,
    OVERSEA_PRODUCE
}
