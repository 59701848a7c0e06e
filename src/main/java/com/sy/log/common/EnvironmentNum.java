package com.sy.log.common;

/**
 * Server environment the log SDK reports to (see HttpWebApi.initWebConfiguration).
 */
public enum EnvironmentNum {
    DEV,
    DOMESTIC_PRODUCE,
    OVERSEA_PRODUCE
}
