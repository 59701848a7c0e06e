package com.sy.perfermence.utils;

import java.util.HashMap;

import scap_.ParamCodec;

/** One GET request, run by the pool; the callback gets the reply or the error. */
public final class HttpGetTask implements Runnable {
    public final HttpUtil httpUtil;
    public final String url;
    public final HashMap<String, String> params;
    public final ParamCodec.ResultCallback callback;

    public HttpGetTask(HttpUtil httpUtil, String url, HashMap<String, String> params, ParamCodec.ResultCallback callback) {
        this.httpUtil = httpUtil;
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        httpUtil.get(url, params, callback);
    }
}
