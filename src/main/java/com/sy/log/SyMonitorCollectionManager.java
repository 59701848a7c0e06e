/*
 * One lazily created instance merges the caller's fields into a map and posts it through
 * HttpUtils; the result is only logged. setOtherEventMsg stores the pending failure text. The next
 * upload sends it as event_value and then resets it to "".
 */
package com.sy.log;

import android.content.Context;
import android.util.Log;

import com.sy.log.net.HttpParamsMap;
import com.sy.log.net.HttpUtils;
import com.sy.log.net.HttpWebApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads SDK monitor events (login, order...) to the monitor collection server. The last network
 * failure seen by the SDK's HTTP helpers (setOtherEventMsg) goes out with the next event.
 */
public class SyMonitorCollectionManager {

    public static final String TAG = "SyMonitor";
    private static volatile SyMonitorCollectionManager instance;
    /**
     * Holds one message at most; a second setOtherEventMsg before an upload overwrites the first.
     */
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
        otherEventMsg = url + ": " + msg;
    }

    public void upload(Context context, String devStr, String module, String event, String msg, Map<String, String> extra) {
        if (context == null) {
            Log.d(TAG, "upload: context is null......");
            return;
        }
        try {
            Map<String, String> data = new HashMap<>();
            // extra goes in first, so the fixed keys below replace any extra entries with the same
            // names.
            if (extra != null) data.putAll(extra);
            data.put("dev_str", devStr == null ? "" : devStr);
            data.put("module", module == null ? "" : module);
            data.put("event_name", event == null ? "" : event);
            data.put("event_message", msg == null ? "" : msg);
            data.put("event_value", otherEventMsg);
            // The message is cleared before the post is made, so it is not kept for a retry if the
            // post fails.
            otherEventMsg = "";
            HttpUtils.post(HttpWebApi.WEB_API_SDK_MONITOR_COLLECT, HttpParamsMap.createMonitorMap(context, data),
                    new HttpUtils.OnRequestCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            Log.d(TAG, "upload success: " + response);
                        }

                        @Override
                        public void onError(String error) {
                            Log.d(TAG, "upload error: " + error);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
