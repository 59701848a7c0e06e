/*
 * Lazily created singleton that wraps one single-thread executor, so requests passed to execute
 * run one at a time, in the order they were submitted.
 */
package com.android.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 网络请求的后台执行器。 */
public final class RequestExecutor {

    private static RequestExecutor instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "SY-Request");
        // A daemon thread does not keep the JVM alive at exit, so queued requests may be dropped
        // then.
        thread.setDaemon(true);
        return thread;
    });

    public static synchronized RequestExecutor getInstance() {
        if (instance == null) {
            instance = new RequestExecutor();
        }
        return instance;
    }

    public void execute(Runnable request) {
        executor.execute(request);
    }
}
