/*
 * Keeps a thread alive while AntiMemHack.detecting and enabled are both true, checking once a
 * second. When either one turns false or the thread is interrupted, the loop ends and detecting is
 * cleared, so the state reads as stopped.
 */
package com.android.internal;

import com.sy.check.plugin.utils.AntiMemHack;

/**
 * 内存模式检测线程。检测本身在 native 引擎中；线程在 AntiMemHack.detecting 为 true 期间保持运行。
 */
public final class PatternDetectionTask implements Runnable {

    @Override
    public void run() {
        while (AntiMemHack.detecting && AntiMemHack.enabled) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                break;
            }
        }
        AntiMemHack.detecting = false;
    }
}
