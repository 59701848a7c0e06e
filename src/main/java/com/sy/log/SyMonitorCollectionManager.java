package com.sy.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sy.log.manager.ScenarioManager;
import com.sy.log.net.HttpParamsMap;
import com.sy.log.net.HttpUtils;
import com.sy.log.net.HttpWebApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends login/pay monitor events to the monitor collect endpoint. setOtherEventMsg keeps the last
 * failure message of a monitored URL; the next upload carries it as event_value and clears it.
 */
public class SyMonitorCollectionManager {
    public static final String TAG = "SyMonitor";
    private static volatile SyMonitorCollectionManager instance;
    private volatile String otherEventMsg = "";

    private SyMonitorCollectionManager() {
    }

    public static SyMonitorCollectionManager getInstance() {
        if (instance == null) {
            synchronized (SyMonitorCollectionManager.class) {
                if (instance == null) {
                    instance = new SyMonitorCollectionManager();
                }
            }
        }
        return instance;
    }

    public void setOtherEventMsg(String url, String msg) {
        if (ScenarioManager.monitorSupportedUpload(url, msg)) {
            otherEventMsg = msg == null ? "" : msg;
        }
    }

    public void upload(Context context, String devStr, String module, String eventName, String eventMessage, Map<String, String> extra) {
        if (context == null) {
            Log.d(TAG, "upload: context is null......");
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("dev_str", devStr == null ? "" : devStr);
        data.put("module", module == null ? "" : module);
        data.put("event_name", eventName == null ? "" : eventName);
        data.put("event_message", eventMessage == null ? "" : eventMessage);
        if (!TextUtils.isEmpty(otherEventMsg)) {
            data.put("event_value", otherEventMsg);
            otherEventMsg = "";
        }
        if (extra != null) {
            data.putAll(extra);
        }
        HttpUtils.post(HttpWebApi.WEB_API_SDK_MONITOR_COLLECT, HttpParamsMap.createMonitorMap(context, data), new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "upload successful... " + response);
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "upload failed... " + error);
            }
        });
    }
}
