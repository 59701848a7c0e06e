/*
 * Serves as the host app's entry point to the risk-control SDK: it stores the application context
 * and game id, then delegates state to the shared RiskMonitor. setDomainName fills in the report
 * URLs in DomainConfig. init registers a battery receiver once and sends the init request.
 * setRoleInfo records role details and, when the monitor is initialized, enabled and holds a
 * session token, starts or stops the periodic ReportTask timer. unDataAcquisition cancels that
 * timer.
 */
package com.sy.check.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.android.internal.DomainConfig;
import com.android.internal.InitCallbackHandler;
import scap_.HttpPostTask;
import com.android.internal.ParamsBuilder;
import com.android.internal.ReceiverRegistry;
import com.android.internal.ReportConfig;
import com.android.internal.ReportTask;
import com.android.internal.RequestExecutor;
import com.android.internal.RoleInfo;
import com.android.internal.RoleStore;
import com.android.internal.StateChecker;
import com.sy.check.plugin.broadcast.BatteryBroadcastReceiver;
import com.sy.check.plugin.callback.SYCallback;
import com.sy.check.plugin.utils.RiskMonitor;
import com.sy.check.plugin.utils.SdkLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;

/**
 * risk control类
 */
public class SYRiskControl {

    /**
     * 内部单例对象
     */
    public static SYRiskControl instance;
    /**
     * 应用上下文
     */
    public Context appContext;
    /**
     * 游戏的唯一ID
     */
    public String extraId;

    /**
     * 获取单例
     */
    public static SYRiskControl getInstance() {
        // Double-checked locking: the synchronized block runs only while no instance exists, and
        // the second check stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (SYRiskControl.class) {
                if (instance == null) {
                    instance = new SYRiskControl();
                }
            }

        }
        return instance;
    }

    /**
     * 数据采集入口
     */
    public void dataAcquisition(String sGameId) {
        RiskMonitor base = RiskMonitor.getInstance();
        // Ignored until the monitor is both initialized and enabled, so calling this too early has
        // no effect.
        if (base.initialized && base.enabled
                && !TextUtils.isEmpty(sGameId)) {
            base.acquisitionId = sGameId;
        }
    }

    /**
     * 关闭数据采集入口
     */
    public void unDataAcquisition() {
        RiskMonitor base = RiskMonitor.getInstance();
        // Cancels the timer and clears the field, so a later setRoleInfo call can schedule a new
        // one.
        if (base.reportTimer != null) {
            base.reportTimer.cancel();
            base.reportTimer = null;
        }
        base.acquisitionTime = 0;
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * 获取extraId
     */
    public String getExtraId() {
        return extraId;
    }

    /**
     * 设置上报域名，未带协议时补全为 https，并保证以 / 结尾
     *
     * @param sDomainName 域名
     */
    public void setDomainName(String sDomainName) {
        DomainConfig config = DomainConfig.getInstance();
        try {
            if (!TextUtils.isEmpty(sDomainName)) {
                if (!sDomainName.startsWith("http://") && !sDomainName.startsWith("https://")) {
                    sDomainName = "https://" + sDomainName;
                }
                if (!sDomainName.endsWith("/")) {
                    sDomainName = sDomainName.concat("/");
                }
                // The domain is stored before updateUrls runs so that the URLs are built from the
                // new value; init reads initUrl, so this must run before init.
                config.domain = sDomainName;
                config.updateUrls();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 初始化
     *
     * @param appContext 上下文
     * @param extraId    游戏的唯一ID
     * @param biCallback 应用的监听类
     */
    public void init(Context appContext, String extraId, SYCallback biCallback) {
        int logLevel = SdkLog.LOG_LEVEL;
        // 如果传入的是非Application的上下文对象，则获取Application的上下文
        if (appContext != null) {
            // Prefers the application context, which outlives any Activity; the raw context is
            // kept only if getApplicationContext returns null.
            this.appContext = appContext.getApplicationContext();
            if (this.appContext == null) {
                this.appContext = appContext;
            }
        } else {
            this.appContext = null;
        }
        this.extraId = extraId;
        RiskMonitor base = RiskMonitor.getInstance();
        // Work is done only with a non-null context and a non-empty game id, and only while the
        // monitor is not yet initialized; otherwise just the fields above are updated.
        if (appContext != null && !TextUtils.isEmpty(extraId) && !base.initialized) {
            // 仅首次注册电量广播
            if (ReceiverRegistry.context == null) {
                ReceiverRegistry.context = this.appContext;
                try {
                    ReceiverRegistry.batteryReceiver = new BatteryBroadcastReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.intent.action.BATTERY_CHANGED");
                    this.appContext.registerReceiver(ReceiverRegistry.batteryReceiver, filter);
                } catch (Throwable e) {}
            }
            Context applicationContext = appContext.getApplicationContext();
            base.context = applicationContext == null ? appContext : applicationContext;
            base.callback = biCallback;
            base.setActive(false, appContext);
            // Kept as a weak reference so that the monitor does not keep a finished Activity
            // alive; a non-Activity context stores null.
            base.activityRef = appContext instanceof Activity ? new WeakReference<>((Activity) appContext) : null;
            String initUrl = DomainConfig.getInstance().initUrl;
            // With no init URL configured, no init request is sent.
            if (!TextUtils.isEmpty(initUrl)) {
                Context context = base.context != null ? base.context : appContext;
                HashMap params = ParamsBuilder.getInstance().buildParams(context, extraId);
                InitCallbackHandler handler = new InitCallbackHandler(base, appContext);
                // The request runs on RequestExecutor, and InitCallbackHandler receives its
                // result, so this method returns before initialization finishes.
                RequestExecutor.getInstance().execute(new HttpPostTask(initUrl, params, handler));
            }
        }
    }


    /**
     * 设置角色信息并按配置启动定时上报
     *
     * @param roleId     role id
     * @param roleName   角色名子
     * @param serverId   server id
     * @param serverName 服务器名
     * @param roleLevel  角色等级
     * @param extend     扩展参数
     */
    public void setRoleInfo(String roleId, String roleName, String serverId,
                            String serverName, String roleLevel, String extend) {
        // 如果context是null，或者没有进行init 那么什么都直接返回
        if (appContext == null) {
            return;
        }
        // 没有数据接入就不填充数据
        int logLevel = SdkLog.LOG_LEVEL;
        // Returns without changes when the monitor is not enabled.
        if (!RiskMonitor.getInstance().enabled) {
            return;
        }
        RoleStore store = RoleStore.getInstance();
        StringBuilder builder = new StringBuilder();
        // The six values are joined without separators into a change key; a null argument appends
        // "null", and roleKey itself must be non-null for the comparison below.
        builder.append(roleId);
        builder.append(roleName);
        builder.append(serverId);
        builder.append(serverName);
        builder.append(roleLevel);
        builder.append(extend);
        // 角色信息有变化时才更新
        if (!store.roleKey.equals(builder.toString())) {
            // A missing extend value is stored as "" so that RoleInfo never holds null for it.
            String ext = TextUtils.isEmpty(extend) ? "" : extend;
            store.roleInfo = new RoleInfo(roleId, roleName, serverId, serverName, roleLevel, ext);
            store.roleKey = builder.toString();
        }
        RiskMonitor base = RiskMonitor.getInstance();
        Context context = appContext;
        try {
            if (base.enabled) {
                if (context != null) {
                    Context applicationContext = context.getApplicationContext();
                    if (applicationContext != null) {
                        context = applicationContext;
                    }
                }
                if (context != null) {
                    base.context = context;
                }
                Context reportContext = base.context;
                // Scheduling needs a context, a finished init and a non-empty session token; if
                // any is missing, the timer is left as it is.
                if (reportContext != null && base.initialized && !TextUtils.isEmpty(base.sessionToken)) {
                    ReportConfig config = base.reportConfig;
                    // When checkState is set, reporting also requires StateChecker.getState() to
                    // be non-zero.
                    if (config != null && (!config.checkState || StateChecker.getState() != 0)) {
                        base.reportInterval = base.reportConfig.interval;
                        if (base.reportInterval > 0L) {
                            Timer timer = base.reportTimer;
                            // Any existing timer is cancelled first, so repeated calls reschedule
                            // rather than stack duplicate report tasks.
                            if (timer != null) {
                                try {
                                    timer.cancel();
                                } catch (Exception e) {}
                                base.reportTimer = null;
                            }
                            // A daemon timer does not keep the process alive; interval is in
                            // seconds, so 60 gives a first report after 5 s and then one every
                            // 60000 ms.
                            base.reportTimer = new Timer("SY-Report-Timer", true);
                            base.reportTimer.schedule(new ReportTask(base, reportContext), 5000L, base.reportInterval * 1000L);
                        } else {
                            // A non-positive interval stops reporting by cancelling any running
                            // timer.
                            Timer timer = base.reportTimer;
                            if (timer != null) {
                                timer.cancel();
                                base.reportTimer = null;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

}
