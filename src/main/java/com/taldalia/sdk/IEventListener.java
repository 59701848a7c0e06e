/*
 * Receives an SDK event: its code, success flag, message and extra data.
 */
package com.taldalia.sdk;

import android.content.Context;

public interface IEventListener {
    void onEvent(Context context, int code, boolean resultSuccess, String msg, Object otherInfo);
}
