/*
 * Sends form-encoded POST requests asynchronously through one lazily built OkHttp client and
 * reports the results through ResultCallback. post drops null-valued parameters, builds the
 * request, and creates the shared client on first use under a lock. Every call then passes through
 * RetryInterceptor, which repeats the request on 5xx responses or I/O errors. FormCallback
 * delivers the final outcome on OkHttp's background thread.
 */
package com.sy.base.tracking.network;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class HttpPoster {

    public interface ResultCallback {
        void onSuccess(String responseBody);
        void onError(int code, String message);
    }

    /**
     * Holder idiom: the singleton is constructed only when InstanceHolder is first accessed, and
     * the JVM's class initialization makes that happen once.
     */
    public static final class InstanceHolder {
        public static final HttpPoster instance = new HttpPoster();
    }

    /**
     * Created lazily in post; it is read and written only inside synchronized(this), so concurrent
     * first calls build a single client.
     */
    public OkHttpClient client;

    /**
     * 5xx 或网络异常时最多重试两次，间隔按 500ms 指数递增
     */
    public static final class RetryInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            int maxRetries = 2;
            IOException lastException = null;
            // Allows up to three attempts in total, the first try plus two retries.
            for (int attempt = 0; attempt <= maxRetries; attempt++) {
                try {
                    Response response = chain.proceed(request);
                    int code = response.code();
                    // On the last attempt, any response is returned as-is, including a 5xx, so the
                    // caller sees the real status.
                    if (response.isSuccessful() || attempt == maxRetries) return response;
                    if (code >= 500) {
                        // The rejected response is closed before retrying so that its connection
                        // is released.
                        response.close();
                        TrackingLog.logWarn("HTTP " + code + "，将重试 第" + (attempt + 1) + "次");
                    } else {
                        // 4xx and other non-5xx failures are returned immediately, because
                        // repeating the same request is not expected to change the result.
                        return response;
                    }
                } catch (InterruptedIOException e) {
                    lastException = e;
                    if (attempt == maxRetries) throw e;
                    TrackingLog.logWarn("请求超时，将重试 第" + (attempt + 1) + "次: " + e.getMessage());
                } catch (IOException e) {
                    lastException = e;
                    if (attempt == maxRetries) throw e;
                    TrackingLog.logWarn("请求异常，将重试 第" + (attempt + 1) + "次: " + e.getMessage());
                }
                if (attempt < maxRetries) {
                    try {
                        // The wait doubles after each attempt: 500 ms after attempt 0 and 1000 ms
                        // after attempt 1, so the worst case adds 1.5 s plus three timeouts.
                        long backoff = 500L * (1L << attempt);
                        Thread.sleep(backoff);
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag that sleep cleared, then aborts with the
                        // last I/O error, or with a new IOException if only 5xx responses had been
                        // seen.
                        Thread.currentThread().interrupt();
                        if (lastException != null) throw lastException;
                        throw new IOException("重试被中断");
                    }
                }
            }
            if (lastException != null) throw lastException;
            throw new IOException("请求重试耗尽");
        }
    }

    public void post(String url, Map<String, String> params, ResultCallback callback) {
        FormBody.Builder formBody = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are skipped rather than sent as empty fields.
            if (entry.getValue() != null) {
                formBody.add(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder()
                .url(url)
                .post(formBody.build())
                .header("Content-Type", "application/x-www-form-urlencoded")
                .build();
        OkHttpClient httpClient;
        synchronized (this) {
            if (client == null) {
                client = new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(15, TimeUnit.SECONDS)
                        .writeTimeout(15, TimeUnit.SECONDS)
                        .addInterceptor(new RetryInterceptor())
                        .build();
            }
            httpClient = client;
        }
        // enqueue returns at once, and FormCallback runs on an OkHttp worker thread, not on the
        // caller's thread.
        httpClient.newCall(request).enqueue(new FormCallback(callback));
    }

}
