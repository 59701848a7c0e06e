/*
 * Reports whether a report succeeded, or its error code and message.
 */
package com.sy.base.tracking.callback;

public interface ReportCallback {

    void onSuccess();

    void onError(int code, String message);
}
