package com.sy.perfermence.utils;

import com.sy.log.net.HttpUtils;

import java.util.Map;

import scap_.ParamCodec;

/** The monitor's HTTP client: a GET with the parameters as the query string. */
public final class HttpUtil {
    private static HttpUtil instance;

    public static synchronized HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    /** Runs on the calling thread; only a 200 reply reaches onSuccess. */
    public void get(String url, Map<String, String> params, final ParamCodec.ResultCallback callback) {
        HttpUtils.LeLanHttpGet(url, params, new HttpUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(String error) {
                callback.onFailure(error);
            }
        });
    }
}
