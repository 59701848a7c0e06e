package com.sy.log.manager;

import android.content.Context;
import android.util.Log;

import com.sy.log.common.LogLevel;
import com.sy.log.common.SceneLevel;
import com.sy.log.net.HttpParamsMap;
import com.sy.log.net.HttpUtils;
import com.sy.log.net.HttpWebApi;

import java.util.HashMap;
import java.util.Map;

/** Sends one log record to the error-upload endpoint once init has succeeded. */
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

    public boolean checkInitialization() {
        return InitManager.getInstance().getIsInited();
    }

    /**
     * Dropped when the server disallows error reports or the URL is excluded; a null scene is
     * taken from the URL.
     */
    public void reportLog(SceneLevel sceneLevel, LogLevel logLevel, String reqUrl, String reqParamsMsg,
                          String errorCode, String errorMessage, String expandAllFieldMsg) {
        if (!InitManager.getInstance().getIsAllowErrorReport()) {
            Log.d(TAG, "reportLog: error report not allowed......");
            return;
        }
        if (ScenarioManager.excludeUpload(reqUrl) || ScenarioManager.exclude200Upload(logLevel, reqUrl)) {
            Log.d(TAG, "reportLog: excluded url " + reqUrl);
            return;
        }
        Context context = ContextManager.getInstance().getContext();
        Map<String, String> data = new HashMap<>();
        data.put("scene", sceneLevel != null ? sceneLevel.getValue() : ScenarioManager.mapUrlToScenario(reqUrl));
        data.put("log_level", logLevel != null ? logLevel.getValue() : "");
        data.put("req_url", reqUrl == null ? "" : reqUrl);
        data.put("req_params", reqParamsMsg == null ? "" : reqParamsMsg);
        data.put("error_code", errorCode == null ? "" : errorCode);
        data.put("error_message", errorMessage == null ? "" : errorMessage);
        data.put("expand", expandAllFieldMsg == null ? "" : expandAllFieldMsg);
        HttpUtils.post(HttpWebApi.WEB_API_HITBUG_ERROR_UPLOAD, HttpParamsMap.createInitMap(context, data), new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String results) {
                Log.d(TAG, "reportLog successful... " + results);
            }

            @Override
            public void onError(String errorMsg) {
                Log.e(TAG, "reportLog failed... " + errorMsg);
            }
        });
    }
}
