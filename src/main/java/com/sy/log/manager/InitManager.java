/*
 * Tracks whether the remote init request has succeeded, and keeps the settings that request
 * returns. startInit sets the state to INITING, posts the init parameters, then sets INITED or
 * FAILED from the response before notifying every registered listener. Until the first response
 * arrives, the getters return defaults: a 60-second interval and no error reporting.
 */
package com.sy.log.manager;

import android.content.Context;
import android.util.Log;

import com.sy.log.net.HttpParamsMap;
import com.sy.log.net.HttpUtils;
import com.sy.log.net.HttpWebApi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class InitManager {

    private static volatile InitManager instance;
    /**
     * Starts as FAILED, so getIsInited is false before any startInit call. Volatile because the
     * HTTP callback may write it on another thread.
     */
    private volatile InitState initState = InitState.FAILED;

    public enum InitState {
        INITING,
        INITED,
        FAILED,
    }

    /**
     * Seconds as sent by the server; 0 means unset.
     */
    private int timeInterval = 0;
    private int isAllowErrorReport = 0;

    /**
     * Copy-on-write, so listeners may add or remove listeners during a notification without
     * breaking the loop.
     */
    private final List<InitStateListener> listeners = new CopyOnWriteArrayList<>();

    private InitManager() {
    }

    public static InitManager getInstance() {
        if (instance == null) {
            synchronized (InitManager.class) {
                if (instance == null) {
                    instance = new InitManager();
                }
            }
        }
        return instance;
    }

    public void addStateListener(InitStateListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified at most once per
        // result.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeStateListener(InitStateListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void startInit(Context mContext) {
        initState = InitState.INITING;
        HttpUtils.post(HttpWebApi.WEB_API_HITBUG_INIT, HttpParamsMap.createInitMap(mContext, null), new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String results) {
                try {
                    Log.d("SyLog", "startInit successful...");
                    JSONObject json = new JSONObject(results);
                    // Only code 0 counts as success. A response without a "data" object makes
                    // dataObject null, throws, and ends in the FAILED branch below.
                    if (json.optInt("code") == 0) {
                        JSONObject dataObject = json.optJSONObject("data");
                        InitManager.this.timeInterval = dataObject.optInt("time_interval", 0);
                        InitManager.this.isAllowErrorReport = dataObject.optInt("is_allow_error_report", 0);
                        // The state is written before notifying, so listeners that query
                        // getInitState already see INITED.
                        InitManager.this.initState = InitState.INITED;
                        notifyInitSuccess();
                    } else {
                        InitManager.this.initState = InitState.FAILED;
                        notifyInitFailed();
                    }
                } catch (Exception e) {
                    // Malformed JSON lands here and is treated the same as a non-zero code.
                    e.printStackTrace();
                    Log.e("SyLog", "startInit...error..." + e.getMessage());
                    InitManager.this.initState = InitState.FAILED;
                    notifyInitFailed();
                }
            }

            @Override
            public void onError(String errorMsg) {
                Log.e("SyLog", "startInit...failed..." + errorMsg);
                InitManager.this.initState = InitState.FAILED;
                notifyInitFailed();
            }
        });
    }

    private void notifyInitSuccess() {
        // Each call is wrapped on its own, so one throwing listener does not stop the others.
        for (InitStateListener listener : listeners) {
            try {
                listener.onInitSuccess();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyInitFailed() {
        for (InitStateListener listener : listeners) {
            try {
                listener.onInitFailed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts seconds to milliseconds: a server value of 30 gives 30000, and 0 gives the 60000
     * default.
     */
    public int getTimeInterval() {
        if (timeInterval == 0) {
            return 60 * 1000;
        }
        return timeInterval * 1000;
    }

    public boolean getIsAllowErrorReport() {
        // Any non-zero server value enables error reporting.
        return isAllowErrorReport != 0;
    }

    public InitState getInitState() {
        return initState;
    }

    public boolean getIsInited() {
        return initState == InitState.INITED;
    }


    public interface InitStateListener {
        void onInitSuccess();

        void onInitFailed();
    }
}
