/*
 * Singleton event-tracking client. init posts signed public parameters to an init endpoint on a
 * background pool and stores the returned session id; report validates, rate-limits and posts each
 * event with that id and a signature. Until init has finished, either by succeeding or by falling
 * back to a locally generated id, events wait in pendingQueue, and flushQueue drains them once the
 * initialized flag is set. buildPublicParams supplies the shared fields for both kinds of request,
 * caching device and package data after its first run and merging in values passed to autoInfo.
 * init and report catch every Throwable, so their callers see no exception.
 */
package com.sy.base.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.taldalia.game.utils.NativeUtils;
import com.sy.base.tracking.callback.InitCallback;
import com.sy.base.tracking.callback.ReportCallback;
import com.sy.base.tracking.network.ConfigLoader;
import com.sy.base.tracking.network.DeviceInfo;
import com.sy.base.tracking.network.HashUtil;
import com.sy.base.tracking.network.HttpPoster;
import com.sy.base.tracking.network.QueryBuilder;
import com.sy.base.tracking.network.SdkCache;
import com.sy.base.tracking.network.ServerUrls;
import com.sy.base.tracking.network.TrackingExecutor;
import com.sy.base.tracking.network.TrackingLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * SDK 核心入口（单例）。
 *
 * 初始化：线程池异步 POST 初始化接口 → 获取 session_id
 * 上报：线程池异步 POST 上报接口，附带 session_id
 *
 * 弱网/排队：SDK 未初始化时事件存入 pendingQueue，
 *           init 成功后自动 flush 发送；init 失败（网络/code≠1）时降级使用
 *           localUnionId 作为 sessionId，并 flush pendingQueue（兜底）。
 *
 * 约束：所有参数均允许为 null，不抛 NPE；任意异常内部消化，不影响调用方。
 */
public final class TrackingSDK {

    // 防刷：同一事件名最小间隔 1s
    private static final long THROTTLE_INTERVAL_MS = 1000L;
    // 白名单（不限流）
    private static final Set<String> THROTTLE_WHITELIST = new HashSet<>(Arrays.asList(
            "ui_method_switch", "ui_input_click"
    ));
    // ui_input_click 每进程最多上报次数
    private static final String UI_INPUT_CLICK_EVENT = "ui_input_click";
    /**
     * ui_input_click is exempt from the 1s throttle, but this per-process count caps it instead;
     * see exceedUiInputClickLimit.
     */
    private static final int UI_INPUT_CLICK_MAX_PER_PROCESS = 50;

    /**
     * Last accepted time in ms per event name. A blocked call doesn't update it, so the window is
     * measured from the last call that passed. Entries are only added or overwritten.
     */
    private final ConcurrentHashMap<String, Long> eventThrottleMap = new ConcurrentHashMap<>();
    // ui_input_click 上报次数计数器（CAS，无锁）
    private final AtomicInteger uiInputClickCount = new AtomicInteger(0);
    // 仅第一次触达上限时 warn 一次（CAS 标记位，避免每次刷屏）
    private final AtomicInteger uiInputClickLimitLogged = new AtomicInteger(0);

    /**
     * Set true only by the init success path or fallbackInit, and not cleared here. Report threads
     * read it to choose between queuing an event and sending it.
     */
    private volatile boolean initialized;
    // init 进行中标记：避免重复快速调用 init 时重复发起初始化请求
    private volatile boolean isInitializing;
    /**
     * Device and package fields, built once by buildPublicParams. This stays null until init's
     * background task first calls that method, so getCachedBaseParam returns "" before then.
     */
    private volatile Map<String, String> cachedBaseParams;

    /**
     * Written before the volatile initialized flag in both the success path and fallbackInit. A
     * thread that reads initialized as true therefore also sees this value.
     */
    private String sessionId;
    /**
     * Set by init to the application context. Signing, doReport and buildPublicParams all read it;
     * while it is null, buildPublicParams adds only ts.
     */
    private Context appContext;

    /**
     * Holder idiom: INSTANCE is created when this nested class is first loaded, which the JVM does
     * once and thread-safely.
     */
    public static final class SingletonHolder {
        public static final TrackingSDK INSTANCE = new TrackingSDK();
    }

    /**
     * 获取 SDK 单例（幂等）。
     */
    public static TrackingSDK getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /** 待发送事件队列 */
    private final ConcurrentLinkedQueue<PendingEvent> pendingQueue =
            new ConcurrentLinkedQueue<>();

    /**
     * The constructor runs only for the single instance, so ShutdownHook is registered once per
     * process. A failure to register, such as when the VM is already shutting down, is ignored.
     */
    private TrackingSDK() {
        try {
            Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownHook()));
        } catch (Exception ignored) {

        }
    }

    /**
     * 获取 SDK 运行上下文 Context。
     * <p>
     * 若 SDK 尚未初始化，会返回 null。
     * </p>
     *
     * @return 应用级 Context，未初始化时返回 null
     */
    public Context getAppContext() {
        return appContext;
    }

    /**
     * 获取已缓存的公共参数中指定 key 对应的值。
     * <p>
     * 注意：该方法仅能从 SDK 内部已经构建好的公共参数中读取，
     * 若 SDK 尚未初始化或对应字段不存在，将返回空字符串 ""。
     * </p>
     *
     * @param key 参数名，如：rh_channel、rh_sub_channel、
     *           sdk_ad_channel_id、sdk_app_id、sdk_channel_id 等。
     * @return 对应的参数值；如果不存在或未初始化，返回空字符串。
     */
    public String getCachedBaseParam(String key) {
        // This map holds only the cached device and package fields. autoInfo values, localUnionId
        // and ts are merged into each request separately and can't be read here.
        if (cachedBaseParams == null || (key == null || key.trim().length() == 0)) {
            return "";
        }
        String v = cachedBaseParams.get(key);
        return v == null ? "" : v;
    }

    /**
     * 获取当前SdkSession
     */
    public String getSessionId() {
        // Empty until init succeeds or falls back; after a fallback it equals localUnionId.
        return TextUtils.isEmpty(sessionId) ? "" : sessionId;
    }

    // ───────────────────────────────────────────────────
    // 公共 API
    // ───────────────────────────────────────────────────

    /**
     * 接收外部补充的公共参数（例如登录账号等）。
     *
     * <p>
     * 传入的 params 中的键值对会被缓存，并在后续所有请求中
     * 作为公共参数一并上报。
     * </p>
     *
     * <p>
     * 同名 key 后续传参会覆盖之前的值，全部保持字符串类型，不做非空校验。
     * </p>
     *
     * @param params 公共参数集合，可为 null。
     */
    public void autoInfo(Map<String, String> params) {
        // Keys go into the shared SdkCache.entries, which buildPublicParams merges after the
        // cached base fields. A key that matches a base field therefore overrides it in every
        // later request.
        if (params == null || params.isEmpty()) {
            return;
        }
        // An empty map is also replaced, so a fresh ConcurrentHashMap is started before the first
        // putAll.
        if (SdkCache.entries == null || SdkCache.entries.isEmpty()) {
            SdkCache.entries = new ConcurrentHashMap<>();
        }
        SdkCache.entries.putAll(params);
    }

    /**
      * 初始化 SDK（异步，线程池执行）。
      *
      * 调用链：init(context, callback) → 线程池异步 POST 初始化接口
      *
      * ⚠️ 此方法须先于 report 调用，但 report 不强制等待 init 完成（自带队列兜底）
      *
     * @param context  Application 或 Activity Context（内部会统一使用 applicationContext，null 则回调错误后直接返回）
     * @param callback 初始化结果回调（null = 不回调）
     */
    public void init(final Context context, final InitCallback callback) {

        try {

            // A null context ends the call with onError(-1, ...) before any state changes, so init
            // can be called again.
            if (context == null) {
                TrackingLog.logWarn("context不能为空");
                if (callback != null) callback.onError(-1, "context不能为空");
                return;
            }

            // 防刷：SDK 已在初始化中或已完成初始化，直接返回，避免重复发起网络请求
            if (isInitializing || initialized) {
                // A repeated call returns without invoking its callback; only the accepted call's
                // callback hears the result.
                TrackingLog.logWarn("SDK正在初始化或已初始化，忽略重复调用");
                return;
            }
            // Set on the calling thread before the task is queued, so a second init arriving while
            // the request is in flight is turned away by the check above.
            isInitializing = true;
            // Keeping the application context rather than the one passed in means the singleton
            // holds no Activity reference.
            appContext = context.getApplicationContext();

            TrackingExecutor instance = TrackingExecutor.InstanceHolder.instance;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {

                        // 根据渠道配置切换环境，默认正式
                        boolean production = false;
                        // No TRACKING_ENVIRONMENT value, or a failed lookup, means production
                        // (production true). A non-empty value switches both URLs through setDebug
                        // before any request is made.
                        try {
                            Map<String, String> channelConfig = ConfigLoader.loadChannelConfig(appContext);
                            production = channelConfig == null || channelConfig.get("TRACKING_ENVIRONMENT") == null
                                    || TextUtils.isEmpty(channelConfig.get("TRACKING_ENVIRONMENT"));
                        } catch (Exception e) {
                            production = true;
                        }
                        if (!production) {
                            // setDebug runs before buildPublicParams and before the URL
                            // null-checks below, so those checks leave the test URL in place.
                            setDebug();
                        }

                        // This first call also fills cachedBaseParams and localUnionId, which
                        // later reports reuse.
                        Map<String, String> params = buildPublicParams();
                        String query = QueryBuilder.buildQuery(params);
                        // Every %2A in the built query is turned into * before signing, so the
                        // signed text carries * in those places.
                        if (query.contains("%2A")) {
                            query = query.replace("%2A", "*");
                        }
                        // The signature is the lowercased NativeUtils.sha1Encrypt result over the
                        // query followed by the app key. It is computed before sign is put into
                        // params, so sign itself is not part of the signed text.
                        String sign = NativeUtils.sha1Encrypt(appContext,
                                query + ConfigLoader.getAppKey(appContext)).toLowerCase();
                        params.put("sign", sign);
                        // POST 到服务端，成功后回调外部 callback + flush 队列；失败降级
                        production = false;
                        try {
                            // production is recomputed here only to decide whether the URL, query
                            // and signature are logged below.
                            Map<String, String> channelConfig = ConfigLoader.loadChannelConfig(context);
                            production = channelConfig == null || channelConfig.get("TRACKING_ENVIRONMENT") == null
                                    || TextUtils.isEmpty(channelConfig.get("TRACKING_ENVIRONMENT"));
                        } catch (Exception e) {
                            production = true;
                        }
                        if (!production) {
                            if (ServerUrls.initUrl == null) {
                                ServerUrls.initUrl = ServerUrls.resolveUrl("kwwsv=22vgn1vkl|xhjdph1frp2lqlw2urqjkhLqlw");
                            }
                            TrackingLog.logInfo("url："+ ServerUrls.initUrl);
                            // The app key is masked in this log; only the query is printed.
                            TrackingLog.logInfo("str+appKey："+ query +", ******");
                            TrackingLog.logInfo("sign："+ sign);
                        }
                        // In production setDebug never ran, so the init URL is resolved here on
                        // first use and reused afterwards.
                        if (ServerUrls.initUrl == null) {
                            ServerUrls.initUrl = ServerUrls.resolveUrl("kwwsv=22vgn1vkl|xhjdph1frp2lqlw2urqjkhLqlw");
                        }
                        // Every failure path below calls fallbackInit before the caller's onError.
                        // Queued events are therefore flushed before the caller hears of the
                        // failure.
                        HttpPoster.InstanceHolder.instance.post(ServerUrls.initUrl, params,
                                new HttpPoster.ResultCallback() {
                            @Override
                            public void onSuccess(String body) {
                                try {
                                    JSONObject resp = new JSONObject(body);
                                    int code = resp.optInt("code", -1);
                                    // Init treats code 1 as success, whereas report responses in
                                    // ReportCallbackAdapter count 0 as success.
                                    if (code == 1) {
                                        // 业务成功：解析 session_id 并回调外部
                                        JSONObject data = resp.optJSONObject("data");
                                        if (data != null) {
                                            String sessionId = data.optString("session_id");
                                            // A blank session_id falls back like a missing data
                                            // object below.
                                            if (sessionId == null || sessionId.trim().length() == 0) {
                                                // 返回成功但 session_id 为空：降级
                                                fallbackInit();
                                                if (callback != null) callback.onError(code, "session_id为空");
                                                return;
                                            }
                                            // TrackingSDK.this is needed because the local
                                            // sessionId shadows the field.
                                            TrackingSDK.this.sessionId = sessionId;
                                            initialized   = true;
                                            isInitializing = false;
                                            TrackingLog.logInfo("初始化成功 session_id=" + sessionId);
                                            // The callback runs before queued events are flushed. A
                                            // throw from it must not reach the fallback below.
                                            try {
                                                if (callback != null) callback.onSuccess(sessionId, data.toString());
                                            } catch (Throwable ignored) {}
                                            // 清空等待队列
                                            flushQueue();
                                        } else {
                                            fallbackInit();
                                            if (callback != null) callback.onError(code, "session_id为空");
                                        }
                                    } else {
                                        // 业务返回错误：降级 localUnionId + 清空队列
                                        String msg = resp.optString("data", "初始化失败");
                                        TrackingLog.logError("初始化失败: code：" + code + ", msg：" + msg);
                                        fallbackInit();
                                        if (callback != null) callback.onError(code, msg);
                                    }
                                } catch (Exception e) {
                                    // JSON 解析异常：降级 + 回调
                                    TrackingLog.logError("初始化响应解析异常: " + e.getMessage());
                                    fallbackInit();
                                    if (callback != null) callback.onError(-1, "响应解析异常: " + e.getMessage());
                                }
                            }
                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                // 网络错误：降级 + 回调
                                TrackingLog.logError("初始化网络请求失败: " + errorMsg);
                                fallbackInit();
                                if (callback != null) callback.onError(errorCode, errorMsg);
                            }
                        });
                    } catch (Throwable t) {
                        // ── 异常：OOM/类加载失败等，保底：初始化状态置为已初始化，避免 pending 永久堆积 ──
                        TrackingLog.logError("初始化执行异常: " + t.getMessage());
                        // Even when the request was never sent, fallbackInit marks the SDK
                        // initialized, so reports stop queuing.
                        fallbackInit();
                        if (callback != null) callback.onError(-1, "初始化执行异常");
                    }
                }
            };

            // 投任务提交后台线程池
            try {
                ((ThreadPoolExecutor) instance.getExecutor()).execute(r);
            } catch (RejectedExecutionException e) {
                TrackingLog.logWarn("埋点任务队列已满，丢弃本次任务");
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Overwrites both endpoint URLs with the test ones. init and doReport resolve the production
     * URLs only while a URL is still null, so these stay in effect for the rest of the process.
     */
    public void setDebug() {
        ServerUrls.initUrl = ServerUrls.resolveUrl("kwws=22vgn0whvw1vkl|xhjdph1frp2lqlw2urqjkhLqlw");
        ServerUrls.reportUrl = ServerUrls.resolveUrl("kwws=22xsordg0whvw1vkl|xhjdph1frp2urqjkh2folhqwbuhsruw");
    }

    /**
     * Lets report defer building business fields to the pool thread. build may return null for no
     * fields; any Throwable it throws drops the event.
     */
    public interface ParamsProvider {
        Map<String, String> build();
    }


    /**
     * 释放单例持有的线程池
     */
    public void release() {
        // Uses the same lock and isShutdown check as ShutdownHook, so calling both shuts the pool
        // down only once.
        TrackingExecutor instance = TrackingExecutor.InstanceHolder.instance;
        synchronized (instance) {
            if (instance.executor != null && !instance.executor.isShutdown()) {
                instance.executor.shutdown();
            }
        }
    }

    /**
     * 上报事件（异步，线程池执行）。
     *
     * 调用链：report(eventName, paramsProvider, callback)
     *       → 线程池任务（initialized 后）：POST 上报接口
     *       → 未 init：入队列，init 完成后自动消费
     *
     * @param eventName 事件标识
     * @param callback  上报结果回调（null = 不回调）
     * @param paramsProvider 参数提供者，在线程池中构建业务字段（null = 不附加）
     */
    public void report(final String eventName, final ParamsProvider paramsProvider,
                       final ReportCallback callback) {
        try {
            // null/空字符 → 直接丢弃
            if (eventName == null || eventName.trim().length() == 0) {
                TrackingLog.logWarn("eventName不能为空");
                return;
            }
            // ui_input_click 单进程上限拦截：累计 >= 50 次直接 return，
            // 只第一次触达上限时 warn 一次，避免每次刷屏。
            if (exceedUiInputClickLimit(eventName)) {
                // A capped click returns here, before the throttle check, so it never touches
                // eventThrottleMap.
                return;
            }
            // 防刷：同名事件 1s 内只允许一次（白名单除外）
            if (shouldThrottle(eventName)) {
                // Example: "pay" at t=1000ms passes and is recorded. At 1500ms it is blocked (500
                // < 1000) and the record is not updated. At 2000ms it passes, since 1000 is not <
                // 1000.
                TrackingLog.logWarn("事件 [" + eventName + "] 触发过于频繁，已拦截（间隔 < "
                        + THROTTLE_INTERVAL_MS + "ms）");
                return;
            }

            // 参数构建与是否入队的判断均在线程池中执行
            TrackingExecutor instance = TrackingExecutor.InstanceHolder.instance;
            Runnable r = new Runnable() {
                public void run() {
                    try {
                        // build runs on the pool thread, and its result is copied into a new
                        // HashMap so later changes to the returned map don't alter the event.
                        Map<String, String> paramsCopy = paramsProvider != null ? paramsProvider.build() : null;
                        HashMap<String, String> params = null;
                        if (paramsCopy != null) {
                            params = new HashMap<>(paramsCopy);
                        }

                        // Checked on the pool thread, so an event submitted before init finished
                        // is still sent directly if init completes before this task runs.
                        if (!initialized) {
                            TrackingLog.logInfo("SDK未初始化，事件入队: " + eventName);
                            // The queued event keeps the caller's callback; flushQueue substitutes
                            // QueueReportCallback only when it is null.
                            pendingQueue.add(new PendingEvent(eventName, params, callback));
                            // Init may have flushed the queue between the check and the add.
                            if (initialized) flushQueue();
                            return;
                        }
                        // After init, the event goes straight to doReport on this pool thread.
                        doReport(eventName, params, callback);

                    } catch (Throwable t) {
                        // ── 异常：OOM/类加载失败等，保底：丢弃本次，绝不 crash 宿主 app ──
                        TrackingLog.logWarn("事件 [" + eventName + "] 构建参数失败，已忽略本次上报");
                    }
                }
            };

            // 投任务提交后台线程池
            try {
                ((ThreadPoolExecutor) instance.getExecutor()).execute(r);
            } catch (RejectedExecutionException e) {
                TrackingLog.logWarn("埋点任务队列已满，丢弃本次任务");
            }
        } catch (Throwable t) {

        }
    }

    /**
     * 上报事件（异步，线程池执行）。
     *
     * 调用链：report(eventName, params, callback)
     *       → 线程池任务（initialized 后）：POST 上报接口
     *       → 未 init：入队列，init 完成后自动消费
     *
     * @param eventName 事件标识
     * @param callback  上报结果回调（null = 不回调）
     * @param params 额外的业务字段（null = 不附加）
     */
    public void report(final String eventName, final Map<String, String> params,
                       final ReportCallback callback) {
        try {
            // null/空字符 → 直接丢弃
            if (eventName == null || eventName.trim().length() == 0) {
                TrackingLog.logWarn("eventName不能为空");
                return;
            }
            // ui_input_click 单进程上限拦截：累计 >= 50 次直接 return，
            // 只第一次触达上限时 warn 一次，避免每次刷屏。
            if (exceedUiInputClickLimit(eventName)) {
                return;
            }
            // 防刷：同名事件 1s 内只允许一次（白名单除外）
            if (shouldThrottle(eventName)) {
                TrackingLog.logWarn("事件 [" + eventName + "] 触发过于频繁，已拦截（间隔 < "
                        + THROTTLE_INTERVAL_MS + "ms）");
                return;
            }

            // 未初始化 → 在调用线程中复制参数并加入缓存队列，等 init 完成后消费
            if (!initialized) {
                TrackingLog.logInfo("SDK未初始化，事件入队: " + eventName);
                // Copied on the calling thread, so changes the caller makes to its map after
                // report returns don't reach the queued event.
                HashMap<String, String> paramsCopy = params != null ? new HashMap<>(params) : null;
                pendingQueue.add(new PendingEvent(eventName, paramsCopy, callback));
                // Init may have flushed the queue between the check and the add.
                if (initialized) flushQueue();
                return;
            }

            // The direct path makes the same copy before queuing the task, for the same reason.
            final Map<String, String> paramsCopy = params != null ? new HashMap<>(params) : null;

            TrackingExecutor instance = TrackingExecutor.InstanceHolder.instance;
            Runnable r = new Runnable() {
                public void run() {
                    // doReport catches its own Throwables and passes them to the callback, so this
                    // task needs no catch.
                    doReport(eventName, paramsCopy, callback);
                }
            };

            // 投任务提交后台线程池
            try {
                ((ThreadPoolExecutor) instance.getExecutor()).execute(r);
            } catch (RejectedExecutionException e) {
                TrackingLog.logWarn("埋点任务队列已满，丢弃本次任务");
            }
        } catch (Throwable t) {

        }
    }

    // ───────────────────────────────────────────────────
    // 内部实现
    // ───────────────────────────────────────────────────

    /**
     * 立即构造并发起一次事件上报请求。
     */
    private void doReport(String eventName, Map<String, String> params , ReportCallback callback) {

        Map<String, String> paramMap = null;
        try {

            // Adds the public params, session id, event name and ext_report. sign must be added
            // only after the query has been built from this map.
            paramMap = buildReportParams(eventName, params);

            String query = QueryBuilder.buildQuery(paramMap);
            if (query.contains("%2A")) {
                query = query.replace("%2A", "*");
            }
            // Signed the same way as init: lowercased sha1Encrypt over the query plus the app key,
            // with sign excluded from the signed text.
            String sign = NativeUtils.sha1Encrypt(appContext, query + ConfigLoader.getAppKey(appContext)).toLowerCase();

            paramMap.put("sign", sign);

            // Resolved once on first use, unless setDebug has already set the test URL.
            if (ServerUrls.reportUrl == null) {
                ServerUrls.reportUrl = ServerUrls.resolveUrl("kwwsv=22vgn0xsordg1vkl|xhjdph1frp2urqjkh2folhqwbuhsruw");
            }
            // ReportCallbackAdapter translates the HTTP result; a null callback is passed through
            // and yields no notification.
            HttpPoster.InstanceHolder.instance
                    .post(ServerUrls.reportUrl, paramMap, new ReportCallbackAdapter(callback));
        } catch (Throwable t) {
            TrackingLog.logWarn("事件 [" + eventName + "] 上报执行异常，已忽略本次上报");
            // Any failure before the POST, such as a signing exception, reaches the caller as code
            // -1.
            if (callback != null) callback.onError(-1, "上报执行异常");
        }
    }

    /**
     * 判断 ui_input_click 是否已达单进程上限
     * 非 ui_input_click 事件直接放行（返回 false）；ui_input_click 在上限内自增计数并放行（返回 false），
     * 达到上限后返回 true（拦截），同时仅第一次 warn 一次。
     *
     * @param eventName 事件名
     * @return true=拦截（丢弃本次上报），false=放行
     */
    private boolean exceedUiInputClickLimit(String eventName) {
        // Other events skip the counter and are let through.
        if (!UI_INPUT_CLICK_EVENT.equals(eventName)) {
            return false;
        }
        try {
            // CAS loop: the count is incremented only if no other thread changed it since the
            // read; on contention the loop retries. Example: at count 49 the call moves it to 50
            // and passes, and the next call sees 50 >= 50 and is blocked. So 50 clicks pass per
            // process.
            while (true) {
                int cur = uiInputClickCount.get();
                if (cur >= UI_INPUT_CLICK_MAX_PER_PROCESS) {
                    // 已达上限，拦截。CAS 保证只有一个线程打 warn，其它线程静默丢弃
                    if (uiInputClickLimitLogged.compareAndSet(0, 1)) {
                        TrackingLog.logWarn("事件 [" + eventName + "] 本次进程上报已达上限 "
                                + UI_INPUT_CLICK_MAX_PER_PROCESS + " 次，后续点击不再上报");
                    }
                    return true;
                }
                if (uiInputClickCount.compareAndSet(cur, cur + 1)) {
                    // 成功自增，放行本次
                    return false;
                }
            }
        } catch (Throwable t) {
            // 计数器异常时拦截本次上报
            return true;
        }
    }

    /**
     * 检查事件是否触发过于频繁（同名 1s 内只允许 1 次）。
     *
     * @param eventName 事件名
     * @return true=触发过于频繁，需拦截；false=放行
     */
    private boolean shouldThrottle(String eventName) {
        // Whitelisted names are not throttled and leave no timestamp.
        if (THROTTLE_WHITELIST.contains(eventName)) {
            return false;
        }
        long now = System.currentTimeMillis();
        Long lastTime = eventThrottleMap.get(eventName);
        if (lastTime != null && (now - lastTime) < THROTTLE_INTERVAL_MS) {
            return true;
        }
        eventThrottleMap.put(eventName, now);
        return false;
    }

    /**
     * 构造上报公共参数。
     */
    private Map<String, String> buildPublicParams() {
        // Each call returns a fresh map, so init and buildReportParams can add sign and event
        // fields without touching the cache.
        Map<String, String> params = new HashMap<>();
        // Without appContext, only ts is filled in.
        if (appContext != null) {
            Map<String, String> base = cachedBaseParams;
            // The base is built only while the cache is null, and the finished map is published
            // through the volatile field at the end.
            if (base == null) {
                base = new HashMap<>();
                // 设备信息
                base.putAll(DeviceInfo.collectDeviceInfo(appContext));
                // 应用与渠道信息
                Map<String, String> apkInfo = new HashMap<>();
                String versionName;
                try {
                    versionName = appContext.getPackageManager()
                            .getPackageInfo(appContext.getPackageName(), 0).versionName;
                    if (versionName == null) {
                        versionName = "";
                    }
                } catch (Exception e) {
                    versionName = "";
                }
                apkInfo.put("appVersionName", versionName);
                String packageName = "";
                try {
                    packageName = appContext.getPackageName();
                } catch (Exception ignored) {}
                apkInfo.put("package_name", packageName);
                String projectId = "";
                try {
                    projectId = ConfigLoader.readApkConfig(appContext, "project_id");
                } catch (Exception ignored) {}
                apkInfo.put("project_id", projectId);
                String sdkAppId = "";
                try {
                    sdkAppId = ConfigLoader.readApkConfig(appContext, "app_id");
                } catch (Exception ignored) {}
                apkInfo.put("sdk_app_id", sdkAppId);
                String adChannelId = "";
                try {
                    adChannelId = ConfigLoader.readApkConfig(appContext, "ad_channel_id");
                } catch (Exception ignored) {}
                apkInfo.put("sdk_ad_channel_id", adChannelId);
                String sdkChannelId;
                try {
                    String appId = ConfigLoader.readApkConfig(appContext, "app_id");
                    String scChannelId = ConfigLoader.readApkConfig(appContext, "sc_channel_id");
                    // sdk_channel_id joins app_id and sc_channel_id with an underscore; for
                    // example, 1001 and 7 give 1001_7. If either is empty, the field is empty.
                    if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(scChannelId)) {
                        sdkChannelId = appId + "_" + scChannelId;
                    } else {
                        sdkChannelId = "";
                    }
                } catch (Exception e) {
                    sdkChannelId = "";
                }
                apkInfo.put("sdk_channel_id", sdkChannelId);
                String rhAppId = "";
                try {
                    // Each channel field reloads the channel config and falls back to "" when the
                    // config, the key or the load fails, so one bad key doesn't blank the others.
                    Map<String, String> channelConfig = ConfigLoader.loadChannelConfig(appContext);
                    if (channelConfig != null && channelConfig.get("TALDALIA_APPID") != null) {
                        rhAppId = channelConfig.get("TALDALIA_APPID");
                    }
                } catch (Exception ignored) {}
                apkInfo.put("rh_app_id", rhAppId);
                String rhChannel = "";
                try {
                    Map<String, String> channelConfig = ConfigLoader.loadChannelConfig(appContext);
                    if (channelConfig != null && channelConfig.get("TALDALIA_CHANNEL") != null) {
                        rhChannel = channelConfig.get("TALDALIA_CHANNEL");
                    }
                } catch (Exception ignored) {}
                apkInfo.put("rh_channel", rhChannel);
                String rhSubChannel = "";
                try {
                    Map<String, String> channelConfig = ConfigLoader.loadChannelConfig(appContext);
                    if (channelConfig != null && channelConfig.get("TALDALIA_SUB_CHANNEL") != null) {
                        rhSubChannel = channelConfig.get("TALDALIA_SUB_CHANNEL");
                    }
                } catch (Exception ignored) {}
                apkInfo.put("rh_sub_channel", rhSubChannel);
                String dealerId = "";
                try {
                    Map<String, String> channelConfig = ConfigLoader.loadChannelConfig(appContext);
                    if (channelConfig != null && channelConfig.get("TALDALIA_CHANNEL_DEALER_ID") != null) {
                        dealerId = channelConfig.get("TALDALIA_CHANNEL_DEALER_ID");
                    }
                } catch (Exception ignored) {}
                apkInfo.put("rh_channel_master_id", dealerId);
                String dealer = "";
                try {
                    Map<String, String> channelConfig = ConfigLoader.loadChannelConfig(appContext);
                    if (channelConfig != null && channelConfig.get("TALDALIA_CHANNEL_DEALER") != null) {
                        dealer = channelConfig.get("TALDALIA_CHANNEL_DEALER");
                    }
                } catch (Exception ignored) {}
                apkInfo.put("rh_channel_master_sdk_name", dealer);
                String channelSdkVersion = "";
                try {
                    Map<String, String> channelConfig = ConfigLoader.loadChannelConfig(appContext);
                    if (channelConfig != null && channelConfig.get("CHANNEL_SDK_VERSION_NAME") != null) {
                        channelSdkVersion = channelConfig.get("CHANNEL_SDK_VERSION_NAME");
                    }
                } catch (Exception ignored) {}
                apkInfo.put("sdk_ver", channelSdkVersion);
                apkInfo.put("sdk_plugin_ver", "1.0.9");
                String rhSdkVersion = "";
                try {
                    Map<String, String> channelConfig = ConfigLoader.loadChannelConfig(appContext);
                    if (channelConfig != null && channelConfig.get("RH_SDK_VERSION_NAME") != null) {
                        rhSdkVersion = channelConfig.get("RH_SDK_VERSION_NAME");
                    }
                } catch (Exception ignored) {}
                apkInfo.put("rh_sdk_ver", rhSdkVersion);
                base.putAll(apkInfo);
                // Publishing through the volatile field makes the fully built map visible to other
                // threads and to getCachedBaseParam.
                cachedBaseParams = base;
            }
            // Copy of the cached base; everything added after this is per call and is not cached.
            params.putAll(base);

            Map<String, String> entries = new HashMap<>();
            // 自定义参数
            if (SdkCache.entries != null && !SdkCache.entries.isEmpty()) {
                entries.putAll(SdkCache.entries);
            }
            // 数据兜底
            if (TextUtils.isEmpty(SdkCache.localUnionId)) {
                String uuid = null;
                boolean generated = false;
                Random random = HashUtil.random;
                if (random != null) {
                    try {
                        // Hashes nanoTime joined with a random int through HashUtil.md5. If
                        // HashUtil.random is null or this throws, nanoTime alone is hashed below.
                        uuid = HashUtil.md5(System.nanoTime()+"_"+random.nextInt());
                        generated = true;
                    } catch (Throwable ignored) {}
                }
                if (!generated) {
                    uuid = HashUtil.md5(Long.toString(System.nanoTime()));
                }
                SdkCache.localUnionId = uuid;
            }
            // Added after the custom fields, so it overrides any autoInfo key named localUnionId.
            entries.put("localUnionId", SdkCache.localUnionId); // 兜底UUId
            params.putAll(entries);
        }
        // ts is Unix time in seconds; for example, 1234567 ms becomes "1234". It is added even
        // when appContext is null.
        params.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        return params;
    }

    /**
     * 构造上报参数（公共参数 + 业务专用字段）。
     *
     * - event_time 不进 ext_report，作为主表字段直接展开到参数层
     * - 其余非 null 业务字段以 JSON 对象形式写入 ext_report（无字段时为空字符串）
     * - 未传业务字段时不附带 ext_report
     */
    private Map<String, String> buildReportParams(String eventName, Map<String, String> params) {
        // Starts from a fresh public-param map, so each report carries a current ts.
        Map<String, String> p = buildPublicParams();
        // sessionId is the server value after a successful init, or localUnionId after a fallback.
        p.put("rh_session_id", sessionId);
        p.put("event_name", eventName != null ? eventName : "");
        // params：自定义业务参数 → ext_report
        if (params != null && !params.isEmpty()) {
            JSONObject extArgs = new JSONObject();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() == null) continue;
                // Example: {event_time=1700, level=5, x=null} yields event_time=1700 as its own
                // parameter and ext_report={"level":"5"}. Null values are skipped. A map holding
                // only event_time or nulls yields ext_report as an empty string.
                if ("event_time".equals(e.getKey())) {
                    p.put("event_time", e.getValue());
                } else {
                    try { extArgs.put(e.getKey(), e.getValue()); } catch (Exception ignored) {}
                }
            }
            p.put("ext_report", extArgs.length() > 0 ? extArgs.toString() : "");
        }

        return p;
    }

    /**
     * init 失败（网络/业务错误）时的降级初始化：
     * 使用 localUnionId 作为兜底 sessionId，标记已初始化，并 flush pendingQueue。
     *
     * 注意：外部 initCallback 是否回调由调用方自行处理（此处不回调，避免重复触发）
     */
    private void fallbackInit() {
        // 降级 sessionId：使用 localUnionId（通常已在 buildPublicParams 中填充）
        if (TextUtils.isEmpty(SdkCache.localUnionId)) {
            // Generates localUnionId the same way as buildPublicParams, for a failure that happens
            // before that method ran, so the fallback still has an id.
            String uuid = null;
            boolean generated = false;
            Random random = HashUtil.random;
            if (random != null) {
                try {
                    uuid = HashUtil.md5(System.nanoTime()+"_"+random.nextInt());
                    generated = true;
                } catch (Throwable ignored) {}
            }
            if (!generated) {
                uuid = HashUtil.md5(Long.toString(System.nanoTime()));
            }
            SdkCache.localUnionId = uuid;
        }
        // sessionId is stored before initialized is set, keeping the ordering that report threads
        // rely on.
        this.sessionId   = SdkCache.localUnionId;
        this.initialized = true;
        this.isInitializing = false;
        TrackingLog.logWarn("初始化失败，降级使用 localUnionId 作为 sessionId=" + sessionId);
        // Queued events are sent with the fallback id; the caller invokes the init callback
        // afterwards.
        flushQueue();
    }

    /**
     * 消费待发送队列（init 完成后调用）。
     * 完成信息打印控制台
     */
    private void flushQueue() {
        // size is read before draining. Events added during the drain are also sent, so the logged
        // count can differ from the number actually sent.
        int size = pendingQueue.size();
        TrackingLog.logInfo("开始清空缓存队列，共 " + size + " 条事件");
        PendingEvent pending;
        // poll removes each event before it is sent, so an event goes out only once even when
        // report's re-check and init's flush drain at the same time. Each doReport call runs on
        // the thread doing the flush.
        while ((pending = pendingQueue.poll()) != null) {
            // Events queued without a caller callback only log failures.
            doReport(pending.eventName, pending.params,
                    pending.callback != null ? pending.callback : new QueueReportCallback());
        }
        TrackingLog.logInfo("缓存队列已清空，共发送 " + size + " 条事件");
    }

    /**
     * 待发送事件快照
     */
    public static final class PendingEvent {
        /**
         * Snapshot kept in pendingQueue until flushQueue sends it; its fields are final.
         */
        public final String eventName;
        public final Map<String, String> params;
        public final ReportCallback callback;

        /**
         * params may be null, meaning no business fields; callback may be null.
         */
        public PendingEvent(String eventName, HashMap<String, String> params, ReportCallback callback) {
            this.eventName = eventName;
            this.params    = params;
            this.callback  = callback;
        }
    }
}
