/*
 * Converts the raw JSON body that HttpPoster delivers into business-level results. A body whose
 * code field is 0 becomes onSuccess. Any other code becomes onError with the message field; a
 * missing code is read as -1. A null callback is allowed and receives nothing.
 */
package com.sy.base.tracking;

import com.sy.base.tracking.callback.ReportCallback;
import com.sy.base.tracking.network.HttpPoster;
import com.sy.base.tracking.network.TrackingLog;

import org.json.JSONObject;

/**
 * ReportCallbackAdapter：将 HttpPoster.ResultCallback（JSON 字符串层）
 * 适配为 ReportCallback（业务层 int code / String msg 层）。
 */
public final class ReportCallbackAdapter implements HttpPoster.ResultCallback {

    private final ReportCallback callback;

    public ReportCallbackAdapter(ReportCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String responseJson) {
        try {
            TrackingLog.logInfo("doReport result："+responseJson);
            JSONObject resp = new JSONObject(responseJson);
            // Example: {"code":3,"message":"bad"} gives onError(3, "bad"), and {} gives
            // onError(-1, "上报失败").
            int code = resp.optInt("code", -1);
            if (code == 0) {
                // 上报成功
                if (callback != null) callback.onSuccess();
            } else {
                // 业务侧错误码
                String msg = resp.optString("message", "上报失败");
                if (callback != null) callback.onError(code, msg);
            }
        } catch (Exception e) {
            if (callback != null) callback.onError(-1, "响应解析异常: " + e.getMessage());
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        if (callback != null) callback.onError(errorCode, errorMsg);
    }
}
