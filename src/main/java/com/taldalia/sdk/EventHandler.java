/*
 * Keeps one shared, lazily created list of event listeners and fans each event out to them.
 * Callers register listeners, with or without a description that is logged. onEvent logs the event
 * id, then calls every registered listener in registration order with the same arguments.
 */
package com.taldalia.sdk;

import android.content.Context;

import com.taldalia.sdk.log.TaldaLiaLog;

import java.util.ArrayList;
import java.util.List;

public class EventHandler {
    private static EventHandler instance;
    /**
     * Insertion order is delivery order, and the list accepts duplicates, so a listener added
     * twice receives each event twice.
     */
    private List<IEventListener> listeners;

    private EventHandler() {
        this.listeners = new ArrayList<>();
    }

    public static EventHandler getInstance() {
        if (instance == null) {
            instance = new EventHandler();
        }
        return instance;
    }

    @Deprecated
    public void addLinstener(IEventListener listener) {
        this.listeners.add(listener);
    }

    public void addListener(IEventListener listener) {
        this.listeners.add(listener);
    }

    public void addListener(IEventListener listener, String desc) {
        this.addListener(listener);
        TaldaLiaLog.i("EventHandler add listener: " + desc);
    }

    public void onEvent(Context context, int eventId, boolean resultSuccess, String msg, Object otherInfo) {
        TaldaLiaLog.i("EventHandler onEvent: " + eventId);
        for (IEventListener listener : listeners) {
            listener.onEvent(context,eventId,resultSuccess,msg,otherInfo);
        }
    }

    public void makeCallLog(String method) {
        TaldaLiaLog.i("onEvent call method: " + method);
    }

}
