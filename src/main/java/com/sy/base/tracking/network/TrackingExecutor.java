/*
 * Provides one process-wide thread pool, created lazily through the holder class and recreated by
 * getExecutor if it has been shut down. With 2 core threads and a 256-slot queue, extra threads up
 * to 4 start only once the queue is full, and tasks arriving beyond that are dropped without an
 * exception.
 */
package com.sy.base.tracking.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SDK 内部线程池管理器，基于 ThreadPoolExecutor 定制线程数量、队列容量、
 * 空闲回收与拒绝策略。
 *
 * <p>默认参数：
 * <ul>
 *   <li>核心线程数：2 / 最大线程数：4</li>
 *   <li>空闲超时：30 秒</li>
 *   <li>任务队列容量：256</li>
 *   <li>拒绝策略：静默丢弃</li>
 * </ul>
 */
public final class TrackingExecutor {

    public static final class InstanceHolder {
        public static final TrackingExecutor instance = new TrackingExecutor();
    }

    public volatile ThreadPoolExecutor executor;

    /**
     * 获取或创建线程池。如果已关闭则重新创建。
     *
     * @return 线程池实例
     */
    public final synchronized ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = new ThreadPoolExecutor(2, 4, 30L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue(256),
                    new TrackingThreadFactory(),
                    new ThreadPoolExecutor.DiscardPolicy());
        }
        return executor;
    }

    public static final class TrackingThreadFactory implements ThreadFactory {

        public final AtomicInteger threadCount = new AtomicInteger(1);

        @Override
        public final Thread newThread(Runnable runnable) {
            // Names run tracking-sdk-1, -2 and so on; each recreated pool gets a new factory, so
            // numbering restarts at 1. Daemon threads do not keep the process alive, so queued
            // work can be lost at exit.
            Thread thread = new Thread(runnable, "tracking-sdk-" + threadCount.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    }
}
