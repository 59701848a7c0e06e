package com.sy.base.tracking;

import com.sy.base.tracking.callback.ReportCallback;
import com.sy.base.tracking.network.TrackingLog;

/**
 * 队列消费上报回调：仅在失败时打印警告日志，成功静默忽略。
 */
public final class QueueReportCallback implements ReportCallback {
    @Override
    public void onSuccess() {
        // 队列事件上报成功，静默
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // Queued events without a caller callback surface failures only in this log.
        TrackingLog.logWarn("队列事件上报失败: code=" + errorCode + ", msg=" + errorMsg);
    }
}
