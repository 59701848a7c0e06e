/*
 * Runs NativeUtils.uddc on a background thread and delivers its string result to a callback on the
 * main thread. A native failure is turned into a fixed JSON error string, so the callback receives
 * a string whenever it is called.
 */
package com.taldalia.sdk.extension.plugin.utils;

import android.os.Handler;
import android.os.Looper;

import com.taldalia.game.utils.NativeUtils;
import com.taldalia.sdk.log.TaldaLiaLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DynamicDomainManager {

    public interface Callback {
        void onComplete(String response);
    }

    /**
     * With a single thread, concurrent update calls run one at a time in submission order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private DynamicDomainManager() {
    }

    public static void update(final String encryptedExtraDomain, final boolean formalEnvironment, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    result = NativeUtils.uddc(encryptedExtraDomain, formalEnvironment);
                    TaldaLiaLog.i("dynamic uddc result = " + result);
                } catch (Throwable throwable) {
                    TaldaLiaLog.i("dynamic uddc exception = " + throwable.getMessage());
                    // Any Throwable from the native call, including errors, is replaced by this
                    // JSON with code -1 and message native_exception.
                    result = "{\"code\":-1,\"message\":\"native_exception\"}";
                }
                final String finalResult = result;
                // 回调切回主线程
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed; the result is then only logged.
                        if (callback != null) {
                            callback.onComplete(finalResult);
                        }
                    }
                });
            }
        });
    }
}
