/*
 * Reports initialization outcome: device and guid ids, or error code and message.
 */
package com.sy.base.tracking.callback;

public interface InitCallback {

    void onSuccess(String deviceId, String guid);

    void onError(int code, String message);
}
