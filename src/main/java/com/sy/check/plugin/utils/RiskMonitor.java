/*
 * A singleton that holds the risk-control state. setActive(true) registers the current Activity,
 * the CoreContext and CoreState, then starts AntiMemHack with a fixed configuration. If either
 * stage fails, it calls setActive(false), which cancels the report timer, clears the acquisition
 * fields and stops the native engine. handleRisk turns a RiskActionConfig into an action: exit, a
 * dialog or toast, or a SYCallback call. It uses counter and maxCount for the first two. toJson
 * turns DetectionRecord lists into a JSON array string.
 */
package com.sy.check.plugin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.internal.AntiMemHackConfig;
import com.android.internal.CoreContext;
import com.android.internal.CoreContextRegistry;
import com.android.internal.CoreState;
import com.android.internal.CurrentActivity;
import com.android.internal.DetectionRecord;
import com.android.internal.ReportConfig;
import com.android.internal.RiskActionConfig;
import com.android.internal.RiskCallbackTask;
import com.android.internal.RiskDialogTask;
import com.android.internal.RiskToastTask;
import com.sy.check.plugin.callback.SYCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 风控状态管理器（单例）。
 *
 * <p>风控触发时的动作由 {@link RiskActionConfig} 配置决定：</p>
 * <pre>
 *   ACTION_CRASH     = 1  —— 达到最大次数后调用 System.exit(0)
 *   ACTION_POPUP     = 2  —— 达到最大次数后弹出对话框
 *   ACTION_RECONNECT = 3  —— SDK 侧不做处理
 *   ACTION_CALLBACK  = 99 —— 回调 SYCallback
 * </pre>
 */
public final class RiskMonitor {

    /**
     * handleRisk compares these codes with config.action; any other value does nothing.
     */
    private static final int ACTION_CRASH = 1;
    private static final int ACTION_POPUP = 2;
    private static final int ACTION_RECONNECT = 3;
    private static final int ACTION_CALLBACK = 99;

    public static RiskMonitor instance;
    /**
     * Bound to the main looper, so tasks posted from any thread run on the UI thread when no
     * Activity is available.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public AlertDialog.Builder dialogBuilder;

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the second
     * check stops two racing threads from both creating one.
     */
    public static RiskMonitor getInstance() {
        if (instance == null) {
            synchronized (RiskMonitor.class) {
                if (instance == null) instance = new RiskMonitor();
            }
        }
        return instance;
    }

    /** 风控运行状态 */
    public volatile boolean enabled = false;

    /** 上次采集时间戳（毫秒），停止时清零 */
    public volatile long acquisitionTime = 0L;

    public long reportInterval;
    public boolean initialized;

    public ReportConfig reportConfig;

    public Timer reportTimer = null;

    public final ArrayList<DetectionRecord> records = new ArrayList<>();

    public volatile Context context;

    /** 当前 session id */
    public String sessionToken;

    /** 数据采集 id，停止时清空 */
    public String acquisitionId;

    /** DetectionRecord 缓存（最多 2000 条） */
    public final LinkedHashMap<String, DetectionRecord> cache = new DetectionRecordCache();

    public WeakReference activityRef;
    public int counter = 0;
    /**
     * handleRisk counts triggers in counter and acts once it reaches maxCount; a maxCount of 0 or
     * less disables the exit and popup actions.
     */
    public int maxCount = 0;
    public SYCallback callback;

    /** 更新 enabled 标志并通知核心层。
     * @param value 是否激活
     * @param context 当前 Context
     */
    public final void setActive(boolean value, Context context) {
        // enabled is set before any work. A failed start therefore sets it to true first, and the
        // recursive setActive(false) below then clears it.
        this.enabled = value;
        if (!value) {
            if (reportTimer != null) {
                reportTimer.cancel();
                reportTimer = null;
            }
            acquisitionTime = 0L;
            acquisitionId = null;
            try {
                CoreState.setStarted(false);
            } catch (Throwable ignored) {
            }
            // Native 防篡改停止
            AntiMemHack.enabled = false;
            try {
                AntiMemHack.stop();
            } catch (Throwable ignored) {
            }
        } else {
            try {
                // 注册当前 Activity
                Activity activity = (activityRef != null) ? (Activity) activityRef.get() : null;
                if (activity != null) {
                    CurrentActivity.getInstance().set(activity);
                } else if (context instanceof Activity) {
                    CurrentActivity.getInstance().set((Activity) context);
                }
            } catch (Throwable ignored) {
            }
            // 以 ApplicationContext 注册 CoreContext
            Context appCtx = context != null ? context.getApplicationContext() : null;
            // Falls back to the given context if it has no application context.
            if (appCtx == null) appCtx = context;
            if (appCtx != null) {
                CoreContextRegistry.getInstance().register(new CoreContext(appCtx));
            }
            try {
                CoreState.setStarted(true);
                Context c = context != null ? context.getApplicationContext() : null;
                if (c == null) c = context;
                if (c != null) CoreState.setContext(c);
            } catch (Throwable ignored) {
                // 核心层启动失败时停止风控
                setActive(false, context);
                return;
            }

            // 启动 Native 防篡改
            try {
                // Must be set before AntiMemHack.start, which returns false while enabled is
                // false.
                AntiMemHack.enabled = true;
                AntiMemHackConfig nc = new AntiMemHackConfig();
                nc.detectMode = 12;
                nc.stitchThreshold = 800;
                nc.debugLog = false;
                // 关闭内存模式检测线程
                nc.startDetectionThread = false;
                // A false result means the library failed to load or native startup threw, and the
                // whole monitor is stopped.
                if (!AntiMemHack.start(nc)) {
                    setActive(false, context);
                    return;
                }
                // 注册空回调
                AntiMemHack.callback = (rt, pk, n) -> { };
            } catch (Throwable ignored) {
                // 启动失败时停止风控
                setActive(false, context);
            }
        }
    }

    // =========================================================
    // 风控触发动作
    // =========================================================

    /**
     * 执行风控动作。
     *
     * @param monitor 风控管理器
     * @param context 当前 Context（为 null 时不处理）
     * @param config  当前风控配置
     */
    public static void handleRisk(RiskMonitor monitor, Context context, RiskActionConfig config) {
        // Nothing happens without a context or when config.handle is false.
        if (context == null || !config.handle) return;
        switch (config.action) {
            case ACTION_CRASH:
                if (monitor.maxCount > 0) {
                    // The pre-increment counts this trigger first. With maxCount 3, calls one and
                    // two bring counter to 1 and 2, and the third reaches 3 and exits. counter
                    // keeps rising, so every later call also meets the threshold.
                    if (++monitor.counter >= monitor.maxCount) {
                        System.exit(0);
                    }
                }
                break;
            case ACTION_POPUP:
                if (monitor.maxCount > 0) {
                    if (++monitor.counter >= monitor.maxCount) {
                        // An Activity runs the dialog task on its UI thread; any other context
                        // gets a toast task posted to mainHandler.
                        if (context instanceof Activity) {
                            ((Activity) context).runOnUiThread(
                                    new RiskDialogTask(monitor, context, config));
                        } else {
                            mainHandler.post(new RiskToastTask(context, config));
                        }
                    }
                }
                break;
            // Does not use counter or maxCount; the callback runs on every trigger while one is
            // set.
            case ACTION_CALLBACK:
                if (monitor.callback != null) {
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(
                                new RiskCallbackTask(monitor.callback));
                    } else {
                        mainHandler.post(new RiskCallbackTask(monitor.callback));
                    }
                }
                break;
            case ACTION_RECONNECT:
                // SDK 侧不做处理
                break;
            default:
                break;
        }
    }

        /** 将检测结果序列化为 JSON。
         * @param list 结果集合
         * @return JSON 字符串
         */
        public static String toJson(RiskMonitor monitor, ArrayList<DetectionRecord> list) {
        JSONArray array = new JSONArray();
        try {
            // Each record becomes one object with seven fields. An empty list gives an empty JSON
            // array. An exception stops the loop, and the objects already added are still
            // returned.
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject object = new JSONObject();
                    object.put("AAA", list.get(i).AbstractBase);
                    object.put("BBB", list.get(i).AbstractCore);
                    object.put("CCC", list.get(i).AbstractData);
                    object.put("DDD", list.get(i).AbstractHandler);
                    object.put("EEE", list.get(i).AbstractHelper);
                    object.put("FFF", list.get(i).AbstractManager);
                    object.put("GGG", list.get(i).AbstractService);
                    if (SdkLog.LOG_LEVEL >= 3) { }
                    array.put(object);
                }
            }
        } catch (Exception e) {
            e.toString();
        }
        if (SdkLog.LOG_LEVEL >= 3) { }
        return array.toString();
    }

}
