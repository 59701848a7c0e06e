/*
 * Callback for the device-string fetch: it gets the string on success, or a code and message on
 * failure.
 */
package com.fendavel.tools.deviceStr;

public interface IDevStrListener {
    void onSuccess(String devStr);

    void onFailed(int code, String msg);
}
