/*
 * Handles the init response. It parses the JSON and, only when "code" is 0, copies token,
 * interval, check_state and enabled from "data" into the RiskMonitor. Any parse error is caught,
 * which leaves the monitor unchanged or only partly updated, with initialized still false.
 */
package com.android.internal;

import android.content.Context;

import com.sy.check.plugin.utils.RiskMonitor;

import org.json.JSONObject;

import scap_.ParamCodec;

/**
 * 初始化请求的结果处理：code 为 0 时保存会话 token、上报配置与采集开关。
 */
public final class InitCallbackHandler implements ParamCodec.ResultCallback {

    public final RiskMonitor monitor;
    public final Context context;

    public InitCallbackHandler(RiskMonitor monitor, Context context) {
        this.monitor = monitor;
        this.context = context;
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A missing "code" reads as -1, so it counts as a failure and nothing is stored.
            if (json.optInt("code", -1) != 0) {
                return;
            }
            // getJSONObject throws when "data" is missing or is not an object, and the catch below
            // absorbs that, so nothing is saved.
            JSONObject data = json.getJSONObject("data");
            ReportConfig config = new ReportConfig();
            config.interval = data.optLong("interval", 0L);
            // Only the exact value 1 turns on check_state, and the same holds for enabled:
            // "enabled":2 or a missing key both give false.
            config.checkState = data.optInt("check_state", 0) == 1;
            monitor.sessionToken = data.optString("token", "");
            monitor.reportConfig = config;
            monitor.enabled = data.optInt("enabled", 0) == 1;
            // initialized is written last, after every other field has been set.
            monitor.initialized = true;
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onFailure(String error) {
        // initialized stays false, so a later init sends the request again.
    }
}
