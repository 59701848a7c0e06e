/*
 * Sits between the host Application and Activity, the channel plugins and the game. The
 * Application hooks load channel parameters, game parameters and manifest metadata, build proxy
 * application listeners from names in that metadata, and forward every later Application hook to
 * them. The Activity hooks pass each lifecycle event to registered activity callbacks and plugin
 * singletons, and the result methods relay channel outcomes to every registered SDK listener.
 * onAppAttachBaseContext has to run first, because channelInfo and metaData, which most getters
 * read, are set only there. A login result starts an AuthTask on a private thread pool, and its
 * outcome sets sdkUserID and tokenData; lifecycle events that arrive before init are flagged so
 * init can replay them.
 */
package com.taldalia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.taldalia.game.utils.LlSy;
import com.taldalia.game.utils.NativeUtils;
import com.taldalia.sdk.analytics.UDAgent;
import com.taldalia.sdk.base.IActivityCallback;
import com.taldalia.sdk.base.ITaldaLiaSDKListener;
import com.taldalia.sdk.base.PluginFactory;
import com.taldalia.sdk.extension.plugin.TaldaLiaPlugins;
import com.taldalia.sdk.extension.plugin.activity.PrivacyActivity;
import com.taldalia.sdk.extension.plugin.debug.ExtFunctionMockDataHandler;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.taldalia.sdk.platform.TaldaLiaInitListener;
import com.taldalia.sdk.plugin.TaldaLiaAdPublisher;
import com.taldalia.sdk.plugin.TaldaLiaAnalytics;
import com.taldalia.sdk.plugin.TaldaLiaDownload;
import com.taldalia.sdk.plugin.TaldaLiaExtraADUser;
import com.taldalia.sdk.plugin.TaldaLiaPay;
import com.taldalia.sdk.plugin.TaldaLiaPush;
import com.taldalia.sdk.plugin.TaldaLiaShare;
import com.taldalia.sdk.plugin.TaldaLiaUser;
import com.taldalia.sdk.utils.AsyncTaskUtils;
import com.taldalia.sdk.utils.PermissionControlUtils;
import com.taldalia.game.util.SharedPreferencesUtils;
import com.taldalia.sdk.verify.LoginParams;
import com.taldalia.sdk.verify.PaySign;
import com.taldalia.sdk.verify.TaldaLiaProxy;
import com.taldalia.sdk.verify.UToken;
import com.sy.base.tracking.TrackingEvent;
import com.sy.log.SyLogManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class TaldaLiaSDK {
    public static int RH_READ_PHONE_STATE = 65533;
    private static String TAG = "TaldaLiaSDK";
    public static String deviceId = "";
    public static String rhCode = "2.0.7";
    public static String sign;
    private static PaySign paySignData;
    public Map dataMap;
    /**
     * Only one listener is kept: each getLoginParamsTask call overwrites it, and every
     * LoginParamsTask delivers its result to whichever listener is stored at the moment it
     * finishes.
     */
    public IGetLoginParams iGetLoginParamslistener;
    /**
     * Single slot like iGetLoginParamslistener; startSignTask replaces it, and each SignTask
     * reports to the value present when its onPostExecute runs.
     */
    public IGetPaySign iGetPaySignlistener;
    /**
     * Receives every Activity event forwarded below, in registration order; setActivityCallback
     * adds a callback only once and ignores null.
     */
    private List<IActivityCallback> activityCallbacks;
    /**
     * Rebuilt on each onAppAttachBaseContext call: proxy listeners come first in manifest order,
     * then the game application listener, and every Application hook walks them in that order.
     */
    private List<IApplicationListener> applicationListeners;
    private Application application;
    private Activity context;
    /**
     * Field initializers run before the constructor body, so this 10 is already set when the
     * constructor sizes workQueue and the executor's core. That gives 10 core threads and 10
     * queued tasks before extra threads start, up to maximumPoolSize 20. Past that, a
     * ThreadPoolExecutor with its default policy throws RejectedExecutionException.
     */
    private int corePoolSize = 10;
    private int maximumPoolSize;
    private long keepAliveTime;
    private TimeUnit unit;
    private SDKParams gameInfo;
    /**
     * Bound to the main looper in the constructor, so runOnMainThread always posts through it. A
     * post queues the runnable even when the caller is already on the main thread, so it runs
     * later, not inline.
     */
    private Handler mainThreadHandler;
    private BlockingQueue<Runnable> workQueue;
    /**
     * Filled by PluginFactory in onAppAttachBaseContext; while it is null, each getter below falls
     * back to its default value instead of failing.
     */
    private SDKParams channelInfo;
    /**
     * Read with containsKey directly in onAppAttachBaseContext, so PluginFactory.getMetaData has
     * to return a non-null Bundle.
     */
    private Bundle metaData;
    /**
     * Set only by a successful onAuthResult; the inner-package path in onLoginResult sets
     * tokenData but leaves this field unchanged.
     */
    private String sdkUserID;
    private UToken tokenData;

    /**
     * Runs AuthTask only; SignTask and LoginParamsTask use the shared
     * AsyncTask.THREAD_POOL_EXECUTOR instead.
     */
    private ThreadPoolExecutor syExecutor;
    private List<ITaldaLiaSDKListener> listeners;
    private TaldaLiaInitListener taldaLiaInitListener;
    /**
     * Set true by init just before the lifecycle replay; while it is false, onCreate, onStart and
     * onResume mark isBeforeCallInit.
     */
    private boolean isCallInit = false;
    /**
     * Marks that at least one early lifecycle event was seen, so init replays onCreate, onStart
     * and onResume once and then clears it.
     */
    private boolean isBeforeCallInit = false;
    private boolean delayCallLogin = false;

    private static final String APP_GAME_NAME = "TALDALIA_GAME_APPLICATION";
    private static final String APP_PROXY_NAME = "TALDALIA_APPLICATION_PROXY_NAME";
    private static final String DEFAULT_PKG_NAME = "com.taldalia.sdk";
    private static TaldaLiaSDK instance;
    /**
     * Stays null until the first non-empty map reaches setExtMidMaps.
     */
    private Map<String, String> extMidMaps;

    /**
     * Sets up the auth thread pool, the main-thread handler and empty listener lists. The value
     * from EventHandler.getInstance() is discarded; the call is made only for its effect.
     */
    public TaldaLiaSDK() {
        sdkUserID = null;
        tokenData = null;

        maximumPoolSize = 20;
        keepAliveTime = 60L;
        unit = TimeUnit.SECONDS;
        workQueue = new ArrayBlockingQueue<>(corePoolSize);
        syExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        listeners = new ArrayList<>();
        mainThreadHandler = new Handler(Looper.getMainLooper());
        activityCallbacks = new ArrayList<>(1);
        applicationListeners = new ArrayList<>(2);
        EventHandler.getInstance();
    }
    public boolean isPermissionClosed(Context mOuterBase){
        return PermissionControlUtils.isPermissionClosed(mOuterBase);
    }
    /**
     * Lazily creates the single instance on first use, so the executor and handler are built by
     * whichever caller arrives first.
     */
    public static TaldaLiaSDK getInstance() {
        if (instance == null) {
            instance = new TaldaLiaSDK();
        }
        return instance;
    }

    public SDKParams getChannelInfo() {
        return channelInfo;
    }

    public Bundle getMetaData() {
        return metaData;
    }

    public TaldaLiaInitListener getTaldaLiaInitListener() {
        return taldaLiaInitListener;
    }

    public void setTaldaLiaInitListener(TaldaLiaInitListener taldaLiaInitListener) {
        this.taldaLiaInitListener = taldaLiaInitListener;
    }

    /**
     * Sends event 991004 through EventHandler with success true and no context, tracking data or
     * extra, and only then sets PrivacyActivity.approveCallbacked.
     */
    public void autoCallBackAgreementEvent() {
        EventHandler.getInstance().onEvent(null, 991004, true, null, null);
        PrivacyActivity.approveCallbacked = true;
    }

    public void setRhOrderExtMaps(Map<String, String> rhOrderExtMaps) {
        TaldaLiaProxy.setRhOrderExtMaps(rhOrderExtMaps);
    }

    /**
     * Merges rather than replaces, and ignores null or empty input. The first non-empty map is
     * copied into a new HashMap; later ones are added with putAll, so an equal key takes the newer
     * value. Example: {a=1} and then {a=2,b=3} leaves {a=2,b=3}.
     */
    public void setExtMidMaps(Map<String, String> extMidMaps) {
        if (extMidMaps != null && (!extMidMaps.isEmpty())) {
            if (this.extMidMaps == null) {
                this.extMidMaps = new HashMap<>(extMidMaps);
            } else {
                this.extMidMaps.putAll(extMidMaps);
            }
        }

    }

    /**
     * Before any merge, each call returns a new empty map, so writes to it are lost. After a merge
     * it returns the stored map itself, so a caller's changes appear in later reads and in the map
     * later merges add to.
     */
    public Map<String, String> getExtMidMaps() {
        if (this.extMidMaps == null) {
            return new HashMap<>();
        }

        return this.extMidMaps;
    }

    public void setActivationDelayReporting(boolean isDelay) {
        AsyncTaskUtils.setActivationDelayReporting(isDelay);

    }

    public void triggerActivationReporting() {
        AsyncTaskUtils.autoActiveRetryAsyncTask(1);

    }

    /**
     * This getter and the channelInfo getters below share one pattern. If channelInfo is loaded
     * and holds the key, the value is read as an int or a string; otherwise a default comes back.
     * Calling before onAppAttachBaseContext therefore gives 0 or an empty string.
     */
    public int getSubChannelId() {
        return this.channelInfo != null && this.channelInfo.contains("TALDALIA_SUB_CHANNEL") ? this.channelInfo.getInt("TALDALIA_SUB_CHANNEL") : 0;
    }

    public int getDefaultSDKInsideType() {
        return this.channelInfo != null && this.channelInfo.contains("TALDALIA_INNER_TYPE") ? this.channelInfo.getInt("TALDALIA_INNER_TYPE") : 0;
    }

    public int getCurrChannelId() {
        return this.channelInfo != null && this.channelInfo.contains("TALDALIA_CHANNEL") ? this.channelInfo.getInt("TALDALIA_CHANNEL") : 0;
    }

    public String getChannelDealer() {
        return this.channelInfo != null && this.channelInfo.contains("TALDALIA_CHANNEL_DEALER") ? this.channelInfo.getString("TALDALIA_CHANNEL_DEALER") : "";
    }

    public int getAppID() {
        return this.channelInfo != null && this.channelInfo.contains("TALDALIA_APPID") ? this.channelInfo.getInt("TALDALIA_APPID") : 0;
    }

    /**
     * Passes the current activity, held in context, and the value from LlSy.getTaldaLiaAppKey
     * through NativeUtils.ofxhfuLfj; context stays null until init or setContext runs.
     */
    public String getAppKey() {

        return NativeUtils.ofxhfuLfj(context, LlSy.getTaldaLiaAppKey());
    }

    /**
     * Same route as getAppKey, but with the value from LlSy.getTaldaLiaPublicKey.
     */
    public String getPayPrivateKey() {
        return NativeUtils.ofxhfuLfj(context, LlSy.getTaldaLiaPublicKey());
    }

    /**
     * True when getAuthURL is non-null, which first needs getTaldaLiaServerURL to be non-null for
     * the current environment; onLoginResult and onSwitchAccount(String) start authentication only
     * in that case.
     */
    public boolean isAuth() {
        return this.getAuthURL() != null;
    }

    public boolean isGetOrder() {
        return this.getOrderURL() != null;
    }

    public String getTaldaLiaExtension() {
        return this.channelInfo != null && this.channelInfo.contains("TALDALIA_EXTENSION") ? this.channelInfo.getString("TALDALIA_EXTENSION") : "";
    }

    /**
     * Each endpoint getter hands NativeUtils the environment index from getEnvTaldaLiaServerURL,
     * which is 0 or 1.
     */
    public String getOrderURL() {
        return NativeUtils.getCorePayOrderIdUrl(getEnvTaldaLiaServerURL());
    }

    /**
     * Candidate variants return arrays of URLs for the same environment index instead of a single
     * URL.
     */
    public String[] getOrderURLCandidates() {
        return NativeUtils.getCorePayOrderIdUrlCandidates(getEnvTaldaLiaServerURL());
    }

    public String getPaySignURL() {
        return NativeUtils.getCoreUcPaySignUrl(getEnvTaldaLiaServerURL());
    }

    public String getLoginParamsURL() {
        return NativeUtils.getCoreSamsungLoginSignUrl(getEnvTaldaLiaServerURL());
    }

    public String getAuthURL() {
        if (this.getTaldaLiaServerURL() == null) {
            return null;
        }
        return NativeUtils.getCoreUserTokenUrl(getEnvTaldaLiaServerURL());
    }

    public String[] getAuthURLCandidates() {
        // The candidate array is fetched from NativeUtils once to log it and a second time to
        // return it.
        TaldaLiaLog.d("getAuthURLCandidates："+ Arrays.toString(NativeUtils.getCoreUserTokenUrlCandidates(getEnvTaldaLiaServerURL())));
        return NativeUtils.getCoreUserTokenUrlCandidates(getEnvTaldaLiaServerURL());
    }

    /**
     * Spare variants pass the fixed index 2 instead of the environment index, so they ignore
     * IS_DEVELOP.
     */
    public String getSpareAuthURL() {
        return NativeUtils.getCoreUserTokenUrl(2);
    }

    public String getActiveURL() {
        return NativeUtils.getCoreUploadActiveUrl(getEnvTaldaLiaServerURL());
    }

    public String[] getActiveURLCandidates() {
        return NativeUtils.getCoreUploadActiveUrlCandidates(getEnvTaldaLiaServerURL());
    }

    public String getSpareActiveURL() {
        return NativeUtils.getCoreUploadActiveUrl(2);
    }

    /**
     * Returns null when no server URL exists for the environment, before any endpoint is built.
     */
    public String getQQGroupChatURL() {
        if (this.getTaldaLiaServerURL() == null) {
            return null;
        }
        return NativeUtils.getCoreQqGroupChatUrl(getEnvTaldaLiaServerURL());
    }

    public String getSpareQQGroupChatURL() {
        return NativeUtils.getCoreQqGroupChatUrl(2);
    }

    public String getPackageInfoURL() {
        if (this.getTaldaLiaServerURL() == null) {
            return null;
        }
        return NativeUtils.getCorePackageConfigUrl(getEnvTaldaLiaServerURL());
    }

    public String getSparePackageInfoURL() {
        return NativeUtils.getCorePackageConfigUrl(2);
    }

    public String getAnalyticsURL() {
        return NativeUtils.getCoreUserUrl(getEnvTaldaLiaServerURL());
    }

    public String getTaldaLiaServerURL() {
        return NativeUtils.getCoreSourceByEnv(getEnvTaldaLiaServerURL());
    }

    /**
     * Returns 0 whenever IS_DEVELOP is present in channelInfo, whatever its value, even "false".
     * It returns 1 when the key is absent or channelInfo is not loaded yet.
     */
    public int getEnvTaldaLiaServerURL() {
        return this.channelInfo != null && this.channelInfo.contains("IS_DEVELOP") ? 0 : 1;
    }

    public String getSpareTaldaLiaServerURL() {
        return NativeUtils.getCoreSpareHost();
    }

    /**
     * Only the string "true", in any letter case, turns analytics on; "1", "yes", a missing key or
     * an unloaded channelInfo all give false, and then init skips UDAgent.
     */
    public boolean isUseTaldaLiaAnalytics() {
        return this.channelInfo != null && this.channelInfo.contains("TALDALIA_ANALYTICS") ? "true".equalsIgnoreCase(this.channelInfo.getString("TALDALIA_ANALYTICS")) : false;
    }

    public boolean isSDKShowSplash() {
        return this.channelInfo != null && this.channelInfo.contains("TALDALIA_SDK_SHOW_SPLASH") ? "true".equalsIgnoreCase(this.channelInfo.getString("TALDALIA_SDK_SHOW_SPLASH")) : false;
    }

    public String getRHSDKVersionCode() {
        return this.channelInfo != null && this.channelInfo.contains("TALDALIA_SDK_VERSION_CODE") ? this.channelInfo.getString("TALDALIA_SDK_VERSION_CODE") : "";
    }

    public String getChannelSDKVersionCode() {
        return this.channelInfo != null && this.channelInfo.contains("CHANNEL_SDK_VERSION_CODE") ? this.channelInfo.getString("CHANNEL_SDK_VERSION_CODE") : "";
    }

    /**
     * Falls back to "rsa" when channelInfo is missing or has no TALDALIA_SIGN_TYPE.
     */
    public String getSignType() {
        return this.channelInfo != null && this.channelInfo.contains("TALDALIA_SIGN_TYPE") ? this.channelInfo.getString("TALDALIA_SIGN_TYPE") : "rsa";
    }

    /**
     * contains() compares with equals, so the same listener registered twice is notified only
     * once; null is ignored.
     */
    public void setSDKListener(ITaldaLiaSDKListener listener) {
        if (!this.listeners.contains(listener) && listener != null) {
            this.listeners.add(listener);
        }

    }

    /**
     * Returns the live list, so a caller that changes it changes who receives later results.
     */
    public List<ITaldaLiaSDKListener> getSDKListener() {
        return this.listeners != null ? this.listeners : new ArrayList<>();
    }

    public void setActivityCallback(IActivityCallback callback) {
        if (!this.activityCallbacks.contains(callback) && callback != null) {
            this.activityCallbacks.add(callback);
        }

    }

    public Application getApplication() {
        return application;
    }

    public String getSDKUserID() {
        return sdkUserID;
    }

    public UToken getUToken() {
        return tokenData;
    }

    public PaySign getPaySignData() {
        return paySignData;
    }

    /**
     * Calls onProxyCreate on each listener in list order, proxies first, then the game
     * application.
     */
    public void onAppCreate(Application application) {

        this.application = application;

        for (IApplicationListener listener : this.applicationListeners) {
            listener.onProxyCreate();
        }
    }

    /**
     * Only the first application listener is asked: its answer is returned even if it is null, and
     * null is returned when the list is empty.
     */
    public Resources onAppgetResources() {
        Iterator<IApplicationListener> iterator = this.applicationListeners.iterator();
        if (iterator.hasNext()) {
            IApplicationListener listener = iterator.next();
            return listener.onProxyGetResource();
        }
        return null;
    }

    /**
     * Like onAppgetResources, only the first listener answers, and the result is null when no
     * listener exists.
     */
    public Object onAppgetSystemService(String name) {
        Iterator<IApplicationListener> iterator = this.applicationListeners.iterator();
        if (iterator.hasNext()) {
            IApplicationListener listener = iterator.next();
            return listener.onProxyGetSystemService(name);
        }
        return null;
    }

    /**
     * Order matters here. MultiDex is installed before plugin classes are looked up. The list is
     * cleared so a repeated call does not add listeners twice. PluginFactory loads plugin info
     * before channel, game and metadata parameters are read from it.
     */
    public void onAppAttachBaseContext(Application application, Context base) {
        this.application = application;
        MultiDex.install(base);
        this.applicationListeners.clear();
        PluginFactory.getInstance().loadPluginInfo(base);
        this.channelInfo = PluginFactory.getInstance().getSDKChannelParams(base);
        this.gameInfo = PluginFactory.getInstance().getSDKGameParams(base);
        this.metaData = PluginFactory.getInstance().getMetaData(base);
        // The value is a comma-separated list: "x.A,,.B" gives listeners for x.A and
        // com.taldalia.sdk.B, skipping the empty entry. Names whose class cannot be found or
        // created are dropped.
        if (this.metaData.containsKey("TALDALIA_APPLICATION_PROXY_NAME")) {
            String application_proxy_name = this.metaData.getString("TALDALIA_APPLICATION_PROXY_NAME");
            String[] nameArray = application_proxy_name.split(",");

            for (String name : nameArray) {
                if (!TextUtils.isEmpty(name)) {
                    Log.d(TAG, "add a new application listener:" + name);
                    IApplicationListener listener = this.newApplicationInstance(application, name);
                    if (listener != null) {
                        this.applicationListeners.add(listener);
                    }
                }
            }
        }


        // The game's own application listener is appended after every proxy, so it receives each
        // hook after them.
        if (this.metaData.containsKey("TALDALIA_GAME_APPLICATION")) {
            String game_application_name = this.metaData.getString("TALDALIA_GAME_APPLICATION");
            IApplicationListener game_application_listener = this.newApplicationInstance(application, game_application_name);
            if (game_application_listener != null) {
                Log.e(TAG,"add a game application listener:" + game_application_name);
                this.applicationListeners.add(game_application_listener);
            }
        }

        // Application listeners get the base context before TaldaLiaPlugins does.
        Iterator<IApplicationListener> iterator = this.applicationListeners.iterator();

        while (iterator.hasNext()) {
            IApplicationListener listener = iterator.next();
            listener.onProxyAttachBaseContext(base);
        }
        TaldaLiaPlugins.getInstance().onAppAttach(base);
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        Iterator<IApplicationListener> iterator = this.applicationListeners.iterator();

        while (iterator.hasNext()) {
            IApplicationListener listener = iterator.next();
            listener.onProxyConfigurationChanged(newConfig);
        }
    }

    public void onTerminate() {
        Iterator<IApplicationListener> iterator = this.applicationListeners.iterator();

        while (iterator.hasNext()) {
            IApplicationListener listener = iterator.next();
            listener.onProxyTerminate();
        }
    }

    /**
     * Returns null for a null or empty name and when the class is missing, cannot be instantiated
     * or has no accessible no-argument constructor; failures are printed rather than thrown.
     */
    private IApplicationListener newApplicationInstance(Application context, String applicationName) {
        if (applicationName != null && !SDKTools.isNullOrEmpty(applicationName)) {
            // Names starting with "." are relative to the SDK package
            if (applicationName.startsWith(".")) {
                applicationName = "com.taldalia.sdk" + applicationName;
            }
            try {
                IApplicationListener listener = (IApplicationListener) Class.forName(applicationName).newInstance();
                return listener;
            } catch (ClassNotFoundException e) {

                e.printStackTrace();
            } catch (InstantiationException e) {

                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Stores the activity, then starts analytics (when enabled), OAID, the sensor utility and the
     * user module, replays early lifecycle events, and then initialises the remaining plugin
     * modules. An exception in any step outside the inner try is printed, and every later step is
     * skipped. An exception during the replay is caught on its own, so the modules after it still
     * initialise.
     */
    public void init(Activity context) {
        this.context = context;
        try {
            if (this.isUseTaldaLiaAnalytics()) {
                UDAgent.getInstance().init(context);
            }

            com.taldalia.module_oaid.OaidOperateUtils.getInstance(context).initOaid();
            com.taldalia.game.util.SensorUtils.getInstance().sensorChanged(context);
            TaldaLiaUser.getInstance().init();

            try {
                // Set before the replay; otherwise each replayed lifecycle call would still see
                // isCallInit false and set isBeforeCallInit true again.
                isCallInit = true;
                // Replay lifecycle callbacks that arrived before init
                if (isBeforeCallInit) {
                    // The replay uses the no-argument onCreate, so callbacks receive onCreate()
                    // and no saved-state Bundle, whichever overload first fired.
                    onCreate();
                    onStart();
                    onResume();
                    isBeforeCallInit = false;
                }
            }catch (Exception e){
                e.printStackTrace();
            }


            TaldaLiaPay.getInstance().init();
            TaldaLiaPush.getInstance().init();
            TaldaLiaShare.getInstance().init();
            TaldaLiaAnalytics.getInstance().init();
            TaldaLiaDownload.getInstance().init();
            TaldaLiaExtraADUser.getInstance().init();
            TaldaLiaAdPublisher.getInstance().init();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Below Android 6.0 (API 23) permissions are granted at install, so true is returned there
     * regardless; the checkSelfPermission result is computed first but only decides the answer
     * from API 23 on.
     */
    public boolean isHadPermission(Context context,String permission) {

        int sdkInt = Build.VERSION.SDK_INT;

        int per= ContextCompat.checkSelfPermission(context,permission);
        if(sdkInt<Build.VERSION_CODES.M){
            return true;
        }else{
            if(per== PackageManager.PERMISSION_GRANTED){
                return true;
            }else{
                return false;
            }
        }
    }

    public void runOnMainThread(Runnable runnable) {
        if (this.mainThreadHandler != null) {
            this.mainThreadHandler.post(runnable);
        } else if (this.context != null) {
            this.context.runOnUiThread(runnable);
        }

    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public Activity getContext() {
        return this.context;
    }

    /**
     * Code 1 is recorded to TrackingEvent as an init success with an empty message, and any other
     * code as a failure carrying the message. For example, onAuthResult's failure path sends 6
     * with the token extension. Listeners are then notified in registration order.
     */
    public void onResult(int code, String message) {
        if (code == 1) {
            TrackingEvent.fusionInitEnd(1, "",  System.currentTimeMillis());
        } else {
            TrackingEvent.fusionInitEnd(0, message,  System.currentTimeMillis());
        }

        Iterator<ITaldaLiaSDKListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ITaldaLiaSDKListener listener = iterator.next();
            listener.onResult(code, message);
        }

    }

    /**
     * Listeners see the raw session first; authentication follows only when isAuth is true, either
     * through a locally built token or through an AuthTask.
     */
    public void onLoginResult(String session) {
        Iterator<ITaldaLiaSDKListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ITaldaLiaSDKListener listener = iterator.next();
            listener.onLoginResult(session);
        }
        Log.d("onLoginResult", "result="+this.isAuth());
        if (this.isAuth()) {

                // Inner packages build the token locally instead of calling the auth server
                if ((boolean) SharedPreferencesUtils.getParam(getInstance().getContext(), "is_inner_package", false)) {
                    try {
                        // The session must be JSON. Missing fields become empty strings or 0
                        // through optString and optInt. A non-JSON session throws a JSONException
                        // that is printed below, and then neither the listeners nor EventHandler
                        // are notified.
                        JSONObject root = new JSONObject(session);
                        UToken result = new UToken(root.optString("uID"), 1234567, root.optString("sdkUserID"), root.optString("username"),root.optString("sdkUserName"), root.optString("token"), root.optString("extension"), root.optString("timestamp"), root.optInt("isFirstLogin"), root.optString("unionTag"),
                                root.optString("unionUID"));
                        tokenData = result;
                        for (ITaldaLiaSDKListener listener : this.listeners) {
                            listener.onAuthResult(result);
                        }
                        EventHandler.getInstance().onEvent(getInstance().getContext(), 991001, true, "", tokenData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Returning here keeps the server authentication below from also being
                    // started.
                    return;
                }
                TrackingEvent.fusionAuthRequest(session, "",  System.currentTimeMillis());
                this.startAuthTask(session);

        }

    }

    /**
     * ExtFunctionMockDataHandler logs the result before any listener sees it.
     */
    public void onExtendedFunctionInterfaceResult(int resultCode, boolean isSuccess, String result) {
        ExtFunctionMockDataHandler.handleExtendedFunctionLog(resultCode, isSuccess, result);
        Iterator<ITaldaLiaSDKListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ITaldaLiaSDKListener listener = iterator.next();
            listener.onExtendedFunctionInterface(resultCode, isSuccess, result);
        }
    }

    public void onStateRequestResult(String session) {
        Iterator<ITaldaLiaSDKListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ITaldaLiaSDKListener listener = iterator.next();
            listener.onStateRequestResult(session);
        }

    }

    public void onRealNameResult(int status) {
        Iterator<ITaldaLiaSDKListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ITaldaLiaSDKListener listener = iterator.next();
            listener.onRealNameResult(status);
        }

    }

    public void onBindPhoneResult(int status) {
        Iterator<ITaldaLiaSDKListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ITaldaLiaSDKListener listener = iterator.next();
            listener.onBindPhoneResult(status);
        }

    }

    public void onBindPhoneQueryResult(int status) {
        Iterator<ITaldaLiaSDKListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ITaldaLiaSDKListener listener = iterator.next();
            listener.onBindPhoneQueryResult(status);
        }

    }

    /**
     * Listeners are notified before the switch is recorded to TrackingEvent as a success.
     */
    public void onSwitchAccount() {
        Iterator<ITaldaLiaSDKListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ITaldaLiaSDKListener listener = iterator.next();
            listener.onSwitchAccount();
        }

        TrackingEvent.fusionSwitchCallback(1, "",  System.currentTimeMillis());
    }

    public void onQueryAgeResult(int i) {
        Iterator<ITaldaLiaSDKListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ITaldaLiaSDKListener listener = iterator.next();
            listener.onQueryAgeResult(i);
        }

    }

    /**
     * Unlike the no-argument overload, this re-authenticates with result as the session when
     * isAuth holds. It records no tracking event and has no inner-package shortcut.
     */
    public void onSwitchAccount(String result) {
        Iterator<ITaldaLiaSDKListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ITaldaLiaSDKListener listener = iterator.next();
            listener.onSwitchAccount(result);
        }

        if (this.isAuth()) {
            this.startAuthTask(result);
        }

    }

    public void onLogout() {
        Iterator<ITaldaLiaSDKListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ITaldaLiaSDKListener listener = iterator.next();
            listener.onLogout();
        }

    }

    /**
     * Runs on the main thread from AuthTask.onPostExecute. On success it stores the user id and
     * token before notifying listeners, so getSDKUserID and getUToken already return the new
     * values inside their callbacks. On failure it sends onResult code 6 with the extension, and
     * listeners still receive the failed token.
     */
    private void onAuthResult(UToken result) {
        if (result.isSuc()) {
            this.sdkUserID = result.getSdkUserID();
            tokenData = result;
            EventHandler.getInstance().onEvent(getInstance().getContext(), 991001, true, "", tokenData);
        } else {
            Log.d(TAG, "onAuthResult Fail,token.isSuc()="+result.isSuc());
            String extension = result.getExtension();
            TaldaLiaSDK.getInstance().onResult(6, extension);
        }

            for (ITaldaLiaSDKListener listener: TaldaLiaSDK.getInstance().getSDKListener()){
            listener.onAuthResult(result);
        }

    }

    public void onProductQueryResult(List<ProductQueryResult> productQueryResults) {
        Iterator<ITaldaLiaSDKListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ITaldaLiaSDKListener listener = iterator.next();
            listener.onProductQueryResult(productQueryResults);
        }

    }

    /**
     * Registered callbacks go first, then TaldaLiaShare, then TaldaLiaPlugins.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.activityCallbacks != null) {
            Iterator<IActivityCallback> iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                IActivityCallback callback = iterator.next();
                callback.onActivityResult(requestCode, resultCode, data);

            }
        }

        TaldaLiaShare.getInstance().onActivityResult(requestCode, resultCode, data);
        TaldaLiaPlugins.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {

        if (this.activityCallbacks != null) {
            Iterator<IActivityCallback> iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                IActivityCallback callback = iterator.next();
                callback.onBackPressed();
            }
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        if (this.activityCallbacks != null) {
            Iterator<IActivityCallback> iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                IActivityCallback callback = iterator.next();
                callback.onCreate(savedInstanceState);
            }
        }

        // Records that this lifecycle event came before init, so init replays onCreate, onStart
        // and onResume; only these three methods set the flag.
        if (!isCallInit){
            isBeforeCallInit = true;
        }


    }

    public void onCreate() {
        if (this.activityCallbacks != null) {
            Iterator<IActivityCallback> iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                IActivityCallback callback = iterator.next();
                callback.onCreate();
            }
        }

        if (!isCallInit){
            isBeforeCallInit = true;
        }
    }

    public void onStart() {
        if (this.activityCallbacks != null) {
            Iterator<IActivityCallback> iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                IActivityCallback callback = iterator.next();
                callback.onStart();
            }
        }

        if (!isCallInit){
            isBeforeCallInit = true;
        }
    }

    /**
     * TaldaLiaExtraADUser is paused inside the callbacks check, while TaldaLiaPlugins is paused in
     * every case.
     */
    public void onPause() {
        if (this.activityCallbacks != null) {
            Iterator<IActivityCallback> iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                IActivityCallback callback = iterator.next();
                callback.onPause();
            }

           TaldaLiaExtraADUser.getInstance().onPause();
        }

        TaldaLiaPlugins.getInstance().onPause();
    }

    /**
     * Resumes callbacks, then TaldaLiaExtraADUser, then TaldaLiaPlugins, and, like onCreate and
     * onStart, flags an event seen before init.
     */
    public void onResume() {
        if (this.activityCallbacks != null) {
            Iterator<IActivityCallback> iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                IActivityCallback callback = iterator.next();
                callback.onResume();
            }

            TaldaLiaExtraADUser.getInstance().onResume();
        }

        TaldaLiaPlugins.getInstance().onResume();

        if (!isCallInit){
            isBeforeCallInit = true;
        }
    }

    public void onNewIntent(Intent newIntent) {
        if (this.activityCallbacks != null) {
            Iterator<IActivityCallback> iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                IActivityCallback callback = iterator.next();
                callback.onNewIntent(newIntent);
            }
        }

    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (this.activityCallbacks != null) {
            Iterator<IActivityCallback> iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                IActivityCallback callback = iterator.next();
                callback.onWindowFocusChanged(hasFocus);
            }
        }

    }

    public void onStop() {
        if (this.activityCallbacks != null) {
            Iterator<IActivityCallback> iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                IActivityCallback callback = iterator.next();
                callback.onStop();
            }



            TaldaLiaExtraADUser.getInstance().onStop();

        }

    }

    public void onDestroy() {
        if (this.activityCallbacks != null) {
            Iterator<IActivityCallback> iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                IActivityCallback callback = iterator.next();
                callback.onDestroy();
            }

            TaldaLiaExtraADUser.getInstance().onDestroy();
        }

    }

    public void onRestart() {
        if (this.activityCallbacks != null) {
            Iterator<IActivityCallback> iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                IActivityCallback callback = iterator.next();
                callback.onRestart();
            }

            TaldaLiaExtraADUser.getInstance().onRestart();
        }

    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (this.activityCallbacks != null) {
            Iterator<IActivityCallback> iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                IActivityCallback callback = iterator.next();
                callback.onConfigurationChanged(newConfig);
            }
        }

    }

    public void onSaveInstanceState(Bundle outState) {
        if (this.activityCallbacks != null) {
            Iterator<IActivityCallback> iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                IActivityCallback callback = iterator.next();
                callback.onSaveInstanceState(outState);
            }
        }

    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (this.activityCallbacks != null) {
            Iterator<IActivityCallback> iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                IActivityCallback callback = iterator.next();
                callback.onRestoreInstanceState(savedInstanceState);
            }
        }

    }

    public void attachBaseContext(Context newBase) {
        if (this.activityCallbacks != null) {
            Iterator<IActivityCallback> iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                IActivityCallback callback = iterator.next();
                callback.attachBaseContext(newBase);
            }
        }

    }

    /**
     * Permission results reach the registered callbacks first, then TaldaLiaExtraADUser, then
     * TaldaLiaPlugins.
     */
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (this.activityCallbacks != null) {
            Iterator<IActivityCallback> iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                IActivityCallback callback = iterator.next();
                TaldaLiaLog.e("call onRequestPermissionResult callback");
                callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        TaldaLiaExtraADUser.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        TaldaLiaPlugins.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The authentication request runs on syExecutor, and AuthTask posts its result back to
     * onAuthResult on the main thread.
     */
    private void startAuthTask(String session) {
        SDKTools.showDevelopToast(context, "startAuthTask");
            new AuthTask().executeOnExecutor(this.syExecutor, new String[]{session});

    }

    public boolean isCallInit() {
        return isCallInit;
    }

    /**
     * Setting this true from outside before init stops onCreate, onStart and onResume from
     * flagging early events, so init then has nothing to replay.
     */
    public void setCallInit(boolean callInit) {
        isCallInit = callInit;
    }

    public boolean isBeforeCallInit() {
        return isBeforeCallInit;
    }

    public void setBeforeCallInit(boolean beforeCallInit) {
        isBeforeCallInit = beforeCallInit;
    }

    public boolean isDelayCallLogin() {
        return delayCallLogin;
    }

    public void setDelayCallLogin(boolean delayCallLogin) {
        this.delayCallLogin = delayCallLogin;
    }
    /**
     * Posts to the main thread so TaldaLiaExtraADUser always runs its AD setup there, whichever
     * thread calls this method.
     */
    public void initADConfig() {
        Log.d(TAG, "TaldaLiaSDK initADConfig...");

        TaldaLiaSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TaldaLiaExtraADUser.getInstance().initADConfig();
            }
        });
    }
    /**
     * AuthTask calls this from its background thread; posting moves the ad login report onto the
     * main thread.
     */
    public void adLoginDataReport (final String loginUserId) {
        TaldaLiaSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TaldaLiaExtraADUser.getInstance().loginDataReport(loginUserId);
            }
        });
    }
    public void adRegisterDataReport (final String registerUserId) {
        TaldaLiaSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TaldaLiaExtraADUser.getInstance().registerDataReport(registerUserId);
            }
        });
    }

    public void adPayDataReoprt (final String orderInfo) {
        TaldaLiaSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TaldaLiaExtraADUser.getInstance().payDataReoprt(orderInfo);
            }
        });
    }


    public void payStartReport(final String orderInfo) {
        TaldaLiaSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TaldaLiaExtraADUser.getInstance().payStartReport(orderInfo);
            }
        });
    }

    //角色数据收集接口广告上报
    public void submitGameData(final UserExtraData userExtraData){
        TaldaLiaSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TaldaLiaExtraADUser.getInstance().submitGameData(userExtraData);
            }
        });
    }
    /**
     * Posted to the main thread like the other ad reports; the result comes back later through
     * onExtendedFunctionInterfaceResult.
     */
    public void extendedFunctionInterface(final int resultCode, final String jsonData) {
        TaldaLiaSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TaldaLiaExtraADUser.getInstance().extendedFunctionInterface(resultCode, jsonData);
            }
        });
    }
    public void adExit() {
        TaldaLiaSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
             TaldaLiaExtraADUser.getInstance().exit();
            }
        });
    }

    /**
     * Stores the listener before the task starts, so the result goes to the listener stored when
     * the task finishes; the request runs on the shared AsyncTask pool, not on syExecutor.
     */
    public void startSignTask(final Map<String, String> params,IGetPaySign listener){
        iGetPaySignlistener = listener;
        SignTask task = new SignTask();
        task.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR,params);
    }

    /**
     * Same single-listener pattern as startSignTask, on the shared AsyncTask pool.
     */
    public void getLoginParamsTask(final Map<String, String> params,IGetLoginParams listener){
        iGetLoginParamslistener = listener;
        TaldaLiaLog.d( "TaldaLiaSDK startGetLoginParamsTask");
        TaldaLiaLog.d("startGetLoginParamsTask");
        new LoginParamsTask().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR,params);
    }

    public void share(ShareParams params) {
        TaldaLiaShare.getInstance().share(params);
    }


    /**
     * Requests login parameters on a worker thread with the first map passed to executeOnExecutor;
     * onPostExecute then hands result.getLoginParams() on the main thread to the stored listener.
     */
    class LoginParamsTask extends AsyncTask<Map<String, String>, Void,LoginParams> {

        protected LoginParams doInBackground(Map<String, String>... params) {
            TaldaLiaLog.d("LoginParamsTask doInBackground");

            LoginParams result = TaldaLiaProxy.getLoginParams(params[0]);

            TaldaLiaLog.d("LoginParamsTask doInBackground loginParams ="+result.toString());
            return result;
        }

        protected void onPostExecute(LoginParams result) {
            TaldaLiaLog.d("LoginParamsTask onPostExecute result ="+result);

                iGetLoginParamslistener.onGetLoginParamsSuccess(result.getLoginParams());


            super.onPostExecute(result);
        }


    }

    /**
     * Requests a pay sign on a worker thread from the first map passed to executeOnExecutor, then
     * on the main thread wraps the sign and order id into JSON for the stored listener.
     */
    class SignTask extends AsyncTask<Map<String, String>, Void,PaySign> {

        protected PaySign doInBackground(Map<String, String>... params) {
            Map<String, String> map = params[0];
            Log.d(TAG, "begin to sign...");
            Log.d(TAG, "map="+map);
            PaySign result = TaldaLiaProxy.getPaySign(map);
            Log.d(TAG, "sign="+result);

            return result;
        }

        protected void onPostExecute(PaySign result) {

            TaldaLiaLog.d("****************");
            Log.d(TAG,"signTask signResult="+result);
            Log.d(TAG,"signTask success="+result.isSuc());
            Log.d(TAG,"signTask sign="+result.getPaySign());
            TaldaLiaLog.d("****************");
            Log.d("shushushushushu", "SignTask onPostExecute PaySign = " + result.getPaySign());
            // If a put throws, the exception is printed and whatever keys were already added are
            // still sent.
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("sign",result.getPaySign());
                jSONObject.put("order_id",result.getOrder_id());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A failed sign request is passed on too, as JSON without a sign.
            iGetPaySignlistener.onGetPaySignResult(jSONObject.toString());

        }
    }


    /**
     * Authenticates the session on syExecutor, tags SyLogManager with the account id, queues the
     * ad login report, and then hands the token to onAuthResult on the main thread.
     */
    class AuthTask extends AsyncTask<String, Void, UToken> {

        protected UToken doInBackground(String... params) {
            String session = params[0];
            Log.d(TAG, "begin to auth...");
            UToken result = TaldaLiaProxy.auth(session);

            if (result !=null){
                try {
                    // A failure to set the account id is printed and does not stop the login
                    // report or the returned token.
                    SyLogManager.getInstance().setAccountId(result.getUID());
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            // The uid, name and extension JSON is posted to the main thread before doInBackground
            // returns, so the ad login report is queued ahead of onPostExecute.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uid",result.getUID());
                jsonObject.put("name",result.getUsername());
                jsonObject.put("extension",result.getExtension());
            }catch (Exception e){
                e.printStackTrace();
            }
            adLoginDataReport(jsonObject.toString());


            return result;
        }

        /**
         * Runs on the main thread, so onAuthResult updates sdkUserID and tokenData and notifies
         * listeners there.
         */
        protected void onPostExecute(UToken result) {
            onAuthResult(result);

        }
    }


}
