/*
 * Runs background tasks, such as HttpUtils requests, on one shared bounded thread pool. Callers
 * get the instance from getInstance and submit work through putExecutableTasks.
 */
package com.sy.log.net;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    private static ThreadPoolManager instance;

    /**
     * Keeps 4 core threads. Extra threads, up to 10, start only when the fair 10-slot queue is
     * full and end after 10 idle seconds. When the pool is at 10 threads and the queue is full,
     * the longest-waiting task is dropped and never runs.
     */
    private ThreadPoolExecutor mThreadPoolExecutor;

    //核心线程数
    private int corePoolSize = 4;
    //最大的线程池的容量
    private int maximumPoolSize = 10;
    //保持多久的时间
    private long keepAliveTime = 1L * 10;
    //队列的长度，如果不设置队列的长度，会出现oom的异常
    private int capacity = 10;

    public ThreadPoolManager() {
        if (mThreadPoolExecutor == null) {
            mThreadPoolExecutor = new ThreadPoolExecutor(corePoolSize,
                    maximumPoolSize,
                    keepAliveTime,
                    TimeUnit.SECONDS,
                    new ArrayBlockingQueue<Runnable>(capacity, true),
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        }
    }

    //单例模式
    public static synchronized ThreadPoolManager getInstance() {
        // The synchronized method already ensures that only one instance is created.
        if (instance == null) {

            //双重检验锁（考虑线程的并发执行）
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }

        }
        return instance;
    }

    /**
     * 提交任务到 ThreadPoolExecutor
     *
     * @param runnable 要提交的任务
     */
    public void putExecutableTasks(Runnable runnable) {
        // Submission errors are only printed, so the caller gets no signal and the task's callback
        // never runs.
        try {
            mThreadPoolExecutor.execute(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
