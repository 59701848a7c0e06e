/*
 * One lazily created instance turns reportLog's arguments into a flat string map, with each null
 * becoming "". It posts the map with the common parameters that HttpParamsMap builds from
 * ContextManager's context. The outcome is only logged.
 */
package com.sy.log.manager;

import android.util.Log;

import com.sy.log.common.LogLevel;
import com.sy.log.common.SceneLevel;
import com.sy.log.net.HttpParamsMap;
import com.sy.log.net.HttpUtils;
import com.sy.log.net.HttpWebApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one error report to the log server once InitManager has finished.
 */
public class ReportManager {

    private static final String TAG = "SyLog";
    private static volatile ReportManager instance;

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * reportLog does not call this; callers check it on their own.
     */
    public boolean checkInitialization() {
        return InitManager.getInstance().getIsInited();
    }

    /**
     * A null scenario is worked out from the URL through ScenarioManager.
     */
    public void reportLog(SceneLevel scenarioNum, LogLevel logLevel, String reqUrl, String reqParamsMsg,
                          String errorCode, String errorMessage, String expandAllFieldMsg) {
        // The gate checked on every call is InitManager's error-report permission, not its inited
        // flag.
        if (!InitManager.getInstance().getIsAllowErrorReport()) {
            Log.d(TAG, "reportLog: error report not allowed......");
            return;
        }
        Map<String, String> data = new HashMap<>();
        // An explicit scene such as PAY sends its readable value. Only a null scene is derived
        // from reqUrl.
        data.put("scene", scenarioNum != null ? scenarioNum.getValue() : ScenarioManager.mapUrlToScenario(reqUrl));
        data.put("log_level", logLevel != null ? logLevel.getValue() : "");
        data.put("req_url", reqUrl == null ? "" : reqUrl);
        data.put("req_params", reqParamsMsg == null ? "" : reqParamsMsg);
        data.put("error_code", errorCode == null ? "" : errorCode);
        data.put("error_message", errorMessage == null ? "" : errorMessage);
        data.put("expand", expandAllFieldMsg == null ? "" : expandAllFieldMsg);
        HttpUtils.post(HttpWebApi.WEB_API_HITBUG_ERROR_UPLOAD,
                HttpParamsMap.createInitMap(ContextManager.getInstance().getContext(), data),
                new HttpUtils.OnRequestCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        Log.d(TAG, "reportLog success: " + response);
                    }

                    @Override
                    public void onError(String error) {
                        Log.d(TAG, "reportLog error: " + error);
                    }
                });
    }
}
