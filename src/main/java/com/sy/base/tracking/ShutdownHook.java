/*
 * Runs at JVM exit and shuts down the shared TrackingExecutor pool if it is still running. It
 * locks the same TrackingExecutor instance that TrackingSDK.release locks, so their
 * check-and-shutdown steps don't interleave.
 */
package com.sy.base.tracking;

import com.sy.base.tracking.network.TrackingExecutor;

/**
 * JVM 退出时的兜底清理：关闭 TrackingExecutor 中的线程池。
 *
 * 由 TrackingSDK 构造方法注册：
 *   Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownHook()));
 */
public final class ShutdownHook implements Runnable {
    @Override
    public void run() {
        TrackingExecutor instance = TrackingExecutor.InstanceHolder.instance;
        synchronized (instance) {
            if (instance.executor != null && !instance.executor.isShutdown()) {
                instance.executor.shutdown();
            }
        }
    }
}
