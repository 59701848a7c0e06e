/*
 * Adapts OkHttp's asynchronous Callback to HttpPoster.ResultCallback, turning every outcome into
 * either onSuccess with the body text or onError with a code and message. Transport failures and
 * body-read failures both report code -1, and HTTP error statuses report their status code.
 */
package com.sy.base.tracking.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FormCallback implements Callback {

    public final HttpPoster.ResultCallback callback;

    public FormCallback(HttpPoster.ResultCallback callback) {
        this.callback = callback;
    }

    @Override public void onFailure(Call call, IOException e) {
        if (callback != null) {
            callback.onError(-1, "网络请求失败: " + (e.getMessage() != null ? e.getMessage() : "unknown"));
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (callback == null) return;
        try {
            if (response.isSuccessful()) {
                // Reading the body consumes it, so it is read exactly once; a response with no
                // body is passed on as an empty string.
                String bodyStr = response.body() != null ? response.body().string() : "";
                callback.onSuccess(bodyStr);
            } else {
                callback.onError(response.code(), "HTTP " + response.code());
            }
        } catch (Exception e) {
            callback.onError(-1, "响应解析异常: " + e.getMessage());
        } finally {
            // Runs on both the success and error paths, releasing the connection once the body has
            // been read or the failure reported.
            response.close();
        }
    }

}
