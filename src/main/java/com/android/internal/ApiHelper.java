package com.android.internal;

/** 按出现次数判定风险。 */
public final class ApiHelper {

    public final ApiCore core;

    public ApiHelper(ApiCore core) {
        this.core = core;
    }

    public ApiHandler AbstractBase(int riskType, String name) {
        return core.increment(riskType, name) == 1 ? ApiHandler.NEW : ApiHandler.REPEATED;
    }
}
