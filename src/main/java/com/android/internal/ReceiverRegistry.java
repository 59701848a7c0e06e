/*
 * Static slots for the registered battery receiver and the Context used to register it;
 * StateChecker reads that context.
 */
package com.android.internal;

import android.content.BroadcastReceiver;
import android.content.Context;

/** 已注册的电量广播及其注册所用的上下文。 */
public final class ReceiverRegistry {
    public static Context context;
    public static BroadcastReceiver batteryReceiver;
}
