/*
 * Java entry point for the native memory-tamper detection engine in the dvstat library. start runs
 * only when enabled is true. It loads the library once under the class lock, can launch a daemon
 * pattern-detection thread, and then initializes and starts the native engine. stop halts the
 * engine and cleans it up. onRisk passes each reported risk to the listener in callback,
 * classifies it and records it in RiskRecords, and keeps the last risk-type summary with its time.
 */
package com.sy.check.plugin.utils;

import android.content.Context;

import com.android.internal.AntiMemHackConfig;
import com.android.internal.PatternDetectionTask;
import com.android.internal.RiskClassifier;
import com.android.internal.RiskCounter;
import com.android.internal.RiskListener;
import com.android.internal.RiskOccurrence;
import com.android.internal.RiskRecords;
import com.sy.check.plugin.SYRiskControl;


/**
 * Native 内存防篡改检测（dvstat 库）的 Java 入口。
 *
 * <pre>
 *   if (AntiMemHack.start(config)) {
 *       AntiMemHack.callback = (rt, pk, name) -> {
 *           // 风险回调
 *       };
 *   }
 *
 *   // 停止
 *   AntiMemHack.stop();
 * </pre>
 */
public class AntiMemHack {
    public static volatile RiskListener callback;
    /**
     * Shared by every onRisk call; its result supplies the rule name stored with each record.
     */
    public static final RiskClassifier classifier = new RiskClassifier(new RiskCounter());
    /**
     * Becomes true only after System.loadLibrary succeeds inside start's lock; stop checks it so
     * it can skip the native calls.
     */
    public static boolean libLoaded = false;

    /**
     * 总开关，默认 {@code false}。
     * 为 {@code false} 时 {@link #start} 直接返回 {@code false}。
     */
    public static volatile boolean enabled = false;

    public static void stop() {
        enabled = false;
        detecting = false;
        // Native shutdown is skipped when the library never loaded, and errors from it are
        // swallowed, so stop can be called at any time, even before start.
        if (libLoaded) {
            try {
                nativeStop();
                nativeCleanup();
            } catch (Throwable ignored) { }
        }
    }

    /** 模式检测线程运行状态 */
    public static volatile boolean detecting = false;

    public static boolean start(AntiMemHackConfig config) {
        if (!enabled) {
            return false;
        }
        try {
            // The lock makes concurrent first calls load the library only once; a failed load
            // returns false and leaves libLoaded false, so a later start tries again.
            synchronized (AntiMemHack.class) {
                if (!libLoaded) {
                    try {
                        System.loadLibrary("dvstat");
                        libLoaded = true;
                    } catch (UnsatisfiedLinkError e) {
                        e.getMessage();
                        return false;
                    }
                    try {
                        // Runs only right after the first successful load; an UnsatisfiedLinkError
                        // here is ignored and start continues.
                        nativeTestConnection();
                    } catch (UnsatisfiedLinkError ignored) { }
                }
            }
            if (!libLoaded) return false;
            if (SdkLog.LOG_LEVEL >= 3) { }
            // 获取 ApplicationContext 与包名
            try {
                Context appCtx = SYRiskControl.getInstance().getContext();
                if (appCtx != null) {
                    String pkg = appCtx.getPackageName();
                }
            } catch (Throwable ignored) { }

            // 启动内存模式检测线程
            if (config.startDetectionThread) {
                detecting = true;
                Thread t = new Thread(new PatternDetectionTask(),
                        "AntiMemHack-PatternDetection");
                t.setDaemon(true);
                t.start();
            }

            // 初始化并启动 native 检测引擎
            nativeInit(config.detectMode, config.stitchThreshold, config.debugLog);
            // nativeInit gets the three config values and has to run before nativeStart; any
            // exception from these calls or from earlier steps is caught, and start returns false.
            nativeStart();

            return true;

        } catch (Throwable e) {
            return false;
        }
    }

    // =========================================================
    // Native 引擎（dvstat 库）
    // =========================================================

    private static native void nativeInit(int detectMode, int stitchThreshold, boolean debugLog);
    private static native void nativeStart();
    private static native void nativeStop();
    private static native int nativeTestConnection();
    private static native void nativeCleanup();
    private static native int nativeGetRiskScore();
    private static native long nativeGetBaitAddr32();
    private static native int nativeGetBaitValue32();

    // =========================================================
    // Native 回调
    // =========================================================

    /**
     * Native 检测引擎的风险回调入口。
     *
     * @param riskType 风险类型整数
     * @param name     风险项名称
     * @param eco      风险项描述
     */
    public static void onRisk(int riskType, String name, String eco) {
        // 外部回调
        RiskListener cb = callback;
        if (cb != null) {
            try {
                // callback is read once into cb, so the null check and the call use the same
                // listener; a listener that throws does not block recording.
                cb.onRisk(riskType, name, eco);
            } catch (Throwable ignored) { }
        }
        // 记录风险
        try {
            // Classification and recording run on every report, whatever the dedup below decides.
            RiskOccurrence rule = classifier.classify(riskType, name);
            long ts = System.currentTimeMillis();
            RiskRecords.record(
                    riskType, name, rule.name(), ts);
            RiskRecords.riskTypes.set(riskType);
        } catch (Throwable ignored) { }

        // 按内容与时间去重
        try {
            // The dedup only decides whether lastSummary and lastReportTime are refreshed.
            // Example: the same summary at t=10 000 and t=50 000 leaves lastReportTime at 10 000,
            // because the elapsed 40 000 ms is not over 60 000; at t=70 001 the elapsed time is 60
            // 001, so both fields update.
            String summary = RiskRecords.riskTypesSnapshot().toString();
            long now = System.currentTimeMillis();

            // 内容不变 && 未超时 → 跳过
            if (summary.equals(lastSummary)) {
                long elapsed = now - lastReportTime;
                if (elapsed <= 60_000L) {
                    return;
                }
            }
            lastSummary = summary;
            lastReportTime = now;

            if (SdkLog.LOG_LEVEL >= 3) { }
        } catch (Throwable ignored) {
        }
    }

    /** 上次记录的风险摘要（内容去重用） */
    public static volatile String lastSummary = "";

    /** 上次记录时间戳 */
    public static volatile long lastReportTime = 0L;
}
