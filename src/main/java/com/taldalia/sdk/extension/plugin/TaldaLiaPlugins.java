/*
 * Routes host-app lifecycle calls and numbered extended-function requests to helper components,
 * and starts crash, log and tracking services once the privacy agreement is accepted. onAppAttach
 * registers a listener that reacts to three internal event codes. Two of them pass the account id
 * or an expand JSON to a crash-monitor class reached only through reflection. The third starts log
 * reporting and a device-string fetch, which flows into devStrFingerprinting, then TrackingSDK
 * init, an optional dynamic-domain update, and finally event 991005 posted on the main thread.
 * handleExtendedFunction maps request codes to helpers, and asynchronous results come back through
 * onExtendedFunctionInterfaceResult with the same code.
 */
package com.taldalia.sdk.extension.plugin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.taldalia.game.utils.NativeUtils;
import com.taldalia.sdk.EventHandler;
import com.taldalia.sdk.IEventListener;
import com.taldalia.sdk.SDKParams;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.extension.plugin.activity.PrivacyActivity;
import com.taldalia.sdk.extension.plugin.debug.ExtFunctionMockDataHandler;
import com.taldalia.sdk.extension.plugin.listener.ResultListener;
import com.taldalia.sdk.extension.plugin.utils.ClipboardUtil;
import com.taldalia.sdk.extension.plugin.utils.DynamicDomainManager;
import com.taldalia.sdk.extension.plugin.utils.ExtendedFunctionUtils;
import com.taldalia.sdk.extension.plugin.utils.MarketUtils;
import com.taldalia.sdk.extension.plugin.utils.MediaHelper;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.taldalia.sdk.plugin.TaldaLiaAdPublisher;
import com.taldalia.sdk.toolset.TaldaLiaTools;
import com.taldalia.sdk.utils.PermissionControlUtils;
import com.taldalia.game.util.SharedPreferencesUtils;
import com.taldalia.sdk.verify.UToken;
import com.sy.base.tracking.TrackingSDK;
import com.sy.base.tracking.callback.InitCallback;
import com.sy.log.SyLogManager;
import com.sy.log.common.EnvironmentNum;
import com.sy.log.common.LogLevel;
import com.fendavel.tools.ApplicationInformationUtils;
import com.fendavel.tools.deviceStr.IDevStrListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Lazily created singleton that holds the pause flag; the reflection fields are static and shared
 * by the event listener and initHitbug.
 */
public class TaldaLiaPlugins {
    private static final String TAG = "TaldaLiaPlugins";
    /**
     * Set by onPause and cleared by onResume once the agreement check has run, so the check is
     * skipped on a first resume that has no pause before it.
     */
    private boolean afterPause = false;
    /**
     * Class name and static factory method used by every reflective call; each path loads the
     * class again instead of relying on a cached result.
     */
    private static String loadClassPath = "xcrash.SYMonitorCrash";
    private static String instanceMethod = "getInstance";
    /**
     * Overwritten with the target method name right before each reflective invoke ("setAccountId",
     * "setExpandJson" or "init"), so its value only means something inside that path.
     */
    private static String targetMethod = "";
    /**
     * Refreshed from getInstance on every reflective path and then used as the receiver of the
     * target method.
     */
    private static Object crashInstance;
    private static Class<?> crashClass;

    private static TaldaLiaPlugins instance = null;

    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static TaldaLiaPlugins getInstance() {
        if (instance == null) {
            instance = new TaldaLiaPlugins();
        }
        return instance;
    }

    /**
     * 在APP启动时调用，其中包括APP的启动和被唤醒
     *
     * @param context 启动时的上下文
     */
    public void onAppAttach(Context context) {
        TaldaLiaLog.d(TAG + " onAppAttach");
        // Registered under TAG. It receives every event, but only the three codes below do
        // anything; any other eventId falls through the switch.
        EventHandler.getInstance().addListener(new IEventListener() {
            @Override
            public void onEvent(Context context, int eventId, boolean isSuccess, String content, Object objParam) {
                switch (eventId) {
                    case 991001:
                        try {
                            // The inner try handles reflection and cast failures and logs them, so
                            // the outer catch only sees errors from makeCallLog.
                            EventHandler.getInstance().makeCallLog("SYMonitorCrash.setAccountId");
                            try {
                                targetMethod = "setAccountId";
                                // Loading by name means a missing crash-monitor class only
                                // produces a logged ClassNotFoundException; the static getInstance
                                // is invoked with a null receiver.
                                crashClass = Class.forName(loadClassPath);
                                Method getInstanceMethod;
                                getInstanceMethod = crashClass.getDeclaredMethod(instanceMethod);
                                crashInstance = getInstanceMethod.invoke(null);

                                // objParam must be a UToken for this event; any other type throws
                                // ClassCastException, which the inner catch logs.
                                UToken uToken = (UToken) objParam;
                                String userId = uToken.getUID();
                                // The account id is forwarded only when the UID is non-empty; an
                                // empty or null UID is just logged.
                                if (!TextUtils.isEmpty(userId)) {
                                    TaldaLiaLog.d("execute setAccountId success......." + userId);
                                    crashClass.getMethod(targetMethod, String.class).invoke(crashInstance, userId);
                                } else {
                                    TaldaLiaLog.d("execute setAccountId UId is empty");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                TaldaLiaLog.d("execute setAccountId exception is " + e.toString());
                            }
                        } catch (Exception e) {
                            TaldaLiaLog.e("EventHandler onEvent error: " + e.toString());
                        }
                        break;
                    case 991002:
                        try {
                            EventHandler.getInstance().makeCallLog("SYMonitorCrash.setExpandJson");
                            try {
                                targetMethod = "setExpandJson";
                                crashClass = Class.forName(loadClassPath);
                                Method getInstanceMethod;
                                getInstanceMethod = crashClass.getDeclaredMethod(instanceMethod);
                                crashInstance = getInstanceMethod.invoke(null);
                                if (!TextUtils.isEmpty(content)) {
                                    TaldaLiaLog.d("execute auto expend success......." + content);
                                    // The target is looked up with a (String, int) signature and
                                    // called with the event content and a fixed 1 as the second
                                    // argument; empty content skips the call.
                                    crashClass.getMethod(targetMethod, String.class, int.class).invoke(crashInstance, content, 1);
                                } else {
                                    TaldaLiaLog.d("execute auto expend UId is empty");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                TaldaLiaLog.d("execute auto expend exception is " + e.toString());
                            }
                        } catch (Exception e) {
                            TaldaLiaLog.e("EventHandler onEvent error: " + e.toString());
                        }
                        break;
                    case 991004:
                        try {
                            Log.d("TaldaLiaSDK", TAG + " EVENT_PRIVACY_AGREED");
                            try {
                                // Log reporting starts here only while permissions are not closed;
                                // the closed case is handled at the end of devStrFingerprinting.
                                if (!PermissionControlUtils.isPermissionClosed(TaldaLiaSDK.getInstance().getContext())) {
                                    initEffectLogReport(true);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            SDKParams sdkParams = TaldaLiaSDK.getInstance().getChannelInfo();
                            // For the channel whose dealer id is "54" this break leaves the
                            // switch, so no device string is fetched, devStrFingerprinting never
                            // runs and event 991005 is never raised.
                            if (sdkParams != null && sdkParams.contains("TALDALIA_CHANNEL_DEALER_ID") && sdkParams.getString("TALDALIA_CHANNEL_DEALER_ID").equals("54")) {
                                // 该渠道不获取设备码
                                break;
                            }
                            EventHandler.getInstance().makeCallLog("ApplicationInformationUtils.initServerDevStr");
                            // Both outcomes continue into devStrFingerprinting; a failure passes
                            // false and an empty string, so later steps still run.
                            ApplicationInformationUtils.getInstance().initServerDevStr(TaldaLiaSDK.getInstance().getContext(), new IDevStrListener() {
                                @Override
                                public void onSuccess(String s) {
                                    TaldaLiaLog.d("initServerDevStr success: " + s);
                                    devStrFingerprinting(true, s);
                                }

                                @Override
                                public void onFailed(int i, String s) {
                                    TaldaLiaLog.d("initServerDevStr fail, code=" + i + ", msg=" + s);
                                    devStrFingerprinting(false, "");
                                }
                            });
                        } catch (Exception e) {
                            TaldaLiaLog.e("EventHandler onEvent error: " + e.toString());
                        }
                        break;
                }
            }
        }, TAG);

        // Runs after the listener is registered and passes the attach context to the
        // device-information helper and the privacy screen.
        ApplicationInformationUtils.getInstance().onAppAttach(context);
        PrivacyActivity.onAppAttach(context);
    }

    public void onResume() {
        if (afterPause) {// 仅在从暂停中恢复时检查协议
            // The agreement is shown again if needed only when coming back from a pause.
            PrivacyActivity.checkAndShowAgreement();
            afterPause = false;
        }
    }

    public void onPause() {
        afterPause = true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both helpers receive every activity result, whatever the request code.
        ExtendedFunctionUtils.getInstance().onActivityResult(requestCode, resultCode, data);
        TaldaLiaTools.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        TaldaLiaTools.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * @param context   请传入Activity上下文
     * @param eventCode 事件代码
     * @param parameter 参数，不同的事件代码可能有所不同
     * @return true:表示处理成功；false:表示未被处理
     */
    public boolean handleExtendedFunction(Context context, int eventCode, String parameter) {
        // A true result from the mock handler ends the call before any real helper runs.
        boolean isHandle = ExtFunctionMockDataHandler.handleExtendedFunctionBefore(context, eventCode, parameter);
        if (isHandle) {
            return true;
        }
        // Every listed case returns true once it has dispatched, whether or not the operation
        // succeeds; outcomes reach the game through onExtendedFunctionInterfaceResult using the
        // same code.
        switch (eventCode) {
            case 10001:
                // Most cases use the SDK's stored context; only 1021 uses the context passed in by
                // the caller.
                ExtendedFunctionUtils.getInstance().getImsi(TaldaLiaSDK.getInstance().getContext());
                return true;
            case 1014:
                ExtendedFunctionUtils.getInstance().jumpOtherApp(TaldaLiaSDK.getInstance().getContext(), parameter);
                return true;
            case 1021:
                MarketUtils.getTools().launchAppDetail(context, parameter);
                return true;
            case 1019:
                ExtendedFunctionUtils.getInstance().getDeviceScore(parameter);
                return true;
            case 1026:
            case 1027:
                // One case body serves both codes: 1026 opens the user agreement detail and 1027
                // the privacy agreement detail, with parameter passed through.
                PrivacyActivity.showPrivacyDetail(TaldaLiaSDK.getInstance().getContext(), eventCode == 1026 ? PrivacyActivity.USER_AGGREEMENT_DETAIL : PrivacyActivity.PRIVACY_AGGREEMENT_DETAIL, parameter);
                return true;
            case 1048:
                TaldaLiaTools.getInstance().pickFromGallery(new ResultListener() {
                    @Override
                    public void onSuccessResult(int code, String msg) {
                        // The listener's numeric code is dropped; only the success flag and
                        // message are forwarded.
                        TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1048, true, msg);
                    }

                    @Override
                    public void onFailResult(int code, String msg) {
                        TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1048, false, msg);
                    }
                });
                return true;
            case 1049:
                TaldaLiaTools.getInstance().takePhoto(new ResultListener() {
                    @Override
                    public void onSuccessResult(int code, String msg) {
                        TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1049, true, msg);
                    }

                    @Override
                    public void onFailResult(int code, String msg) {
                        TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1049, false, msg);
                    }
                });
                return true;
            case 1073:
                TaldaLiaAdPublisher.getInstance().loadAndShow(parameter, new ResultListener() {
                    @Override
                    public void onSuccessResult(int code, String msg) {
                        // The message is wrapped as JSON, so msg "closed" becomes
                        // {"message":"closed"}. If building the JSON fails the error is only
                        // printed and no result is sent.
                        try {
                            JSONObject object = new JSONObject();
                            object.put("message", msg);
                            TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1073, true, object.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailResult(int code, String msg) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("message", msg);
                            TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1073, false, object.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                return true;
            case 1009:
                ExtendedFunctionUtils.getInstance().getPackageInfo();
                return true;
            case 1008:
                ExtendedFunctionUtils.getInstance().getPushInfo();
                return true;
            //SHARE
            case 8002:
                ExtendedFunctionUtils.getInstance().getShareData();
                return true;
            case 8001:
                ExtendedFunctionUtils.getInstance().share(parameter);
                return true;
            case 1007:
                ExtendedFunctionUtils.getInstance().joinQQGroup(parameter);
                return true;
            case 1006:
                ExtendedFunctionUtils.getInstance().checkJoinQQGroup(parameter);
                return true;
            case 1052:
                if (ClipboardUtil.write(TaldaLiaSDK.getInstance().getContext(), parameter)) {
                    // On success the written text itself is echoed back as the result message.
                    TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1052, true, parameter);
                } else {
                    TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1052, false, "写入失败");
                }
                return true;
            case 1053:
                String result = ClipboardUtil.read(TaldaLiaSDK.getInstance().getContext());
                // A null or empty clipboard is reported as a failure, the same way as a read
                // error.
                if (!TextUtils.isEmpty(result)) {
                    TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1053, true, result);
                } else {
                    TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1053, false, "读取失败");
                }
                return true;
            case 1043:
                ExtendedFunctionUtils.getInstance().checkAndInstallApk(parameter);
                return true;
            case 1040:
                // Ad loading wraps its message in {"message": msg}, as 1073 does, while 1042 below
                // forwards the raw message.
                TaldaLiaAdPublisher.getInstance().loadAd(parameter, new ResultListener() {
                    @Override
                    public void onSuccessResult(int code, String msg) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("message", msg);
                            TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1040, true, object.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailResult(int code, String msg) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("message", msg);
                            TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1040, false, object.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                return true;
            case 1041:
                // Answered synchronously: the loaded state of the ad named by parameter becomes
                // the success flag, with an empty message.
                TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1041, TaldaLiaAdPublisher.getInstance().ifLoaded(parameter), "");
                return true;
            case 1042:
                TaldaLiaAdPublisher.getInstance().showAd(parameter, new ResultListener() {
                    @Override
                    public void onSuccessResult(int code, String msg) {
                        TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1042, true, msg);
                    }

                    @Override
                    public void onFailResult(int code, String msg) {
                        TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1042, false, msg);
                    }
                });
                return true;
            case 1051:
                ExtendedFunctionUtils.getInstance().checkResourcesSwitch();
                return true;
            case 7001:
                ExtendedFunctionUtils.getInstance().setPushTag(parameter);
                return true;
            case 7002:
                ExtendedFunctionUtils.getInstance().getPushData();
                return true;
            case 7003:
                ExtendedFunctionUtils.getInstance().setTags(parameter);
                return true;
            case 7004:
                ExtendedFunctionUtils.getInstance().getTagList();
                return true;
            case 1059:
                TaldaLiaLog.d("1059 tryGetMedia");
                try {
                    // parameter must be JSON with string keys "type" and "capture"; a missing key
                    // or malformed JSON is only printed, no result is sent, and the case still
                    // returns true.
                    JSONObject object = new JSONObject(parameter);
                    String type = object.getString("type");
                    // Any type other than "image" selects video, so {"type":"gif"} asks for a
                    // video.
                    int mediaType = MediaHelper.TYPE_VIDEO;
                    if (type.equals("image")) {
                        mediaType = MediaHelper.TYPE_IMAGE;
                    }
                    String capture = object.getString("capture");
                    // Capture is on only when the value is exactly "true"; any other text means
                    // pick instead of capture.
                    boolean flag = capture.equals("true");
                    MediaHelper.tryGetMedia(TaldaLiaSDK.getInstance().getContext(), mediaType, flag, new MediaHelper.MediaCallback() {
                        @Override
                        public void onSucceed(String msg) {
                            JSONObject mediaResult = new JSONObject();
                            try {
                                // The success result echoes the requested type with the returned
                                // path, such as {"type":"image","path":...}.
                                mediaResult.put("type", type);
                                mediaResult.put("path", msg);
                                TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(eventCode, true, mediaResult.toString());
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                                TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(eventCode, false, "json Build failure!");
                            }
                        }

                        @Override
                        public void onFail(String errMsg) {
                            TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(eventCode, false, errMsg);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case 1141040:
                if (TaldaLiaSDK.getInstance().getContext() != null) {
                    // Reads the stored "iaa_init_status" flag with false as the default; a null
                    // read also counts as false, and a missing SDK context reports false.
                    Boolean storedStatus = (Boolean) SharedPreferencesUtils.getParamOtherWay(TaldaLiaSDK.getInstance().getContext(), "iaa_init_status", false);
                    boolean init = storedStatus != null ? storedStatus : false;
                    TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1141040, init, "");
                } else {
                    TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(1141040, false, "");
                }
                return true;
            case 9000:
                // parameter is the init data for the crash monitor; empty data only logs.
                initHitbug(parameter);
                return true;
            case 9001:
                ExtendedFunctionUtils.getInstance().sendXcrashErrorMessage(parameter);
                return true;
            case 9002:
                ExtendedFunctionUtils.getInstance().setXcrashExpandJson(parameter);
                return true;
            default:
                // Codes not listed above go to the mock handler, whose answer becomes this
                // method's return value.
                return ExtFunctionMockDataHandler.handleExtendedFunctionAfter(context, eventCode, parameter);
        }
    }


    /**
     * 初始化hitbug
     */
    private void initHitbug(String parameter) {
        // Loads the crash-monitor class, gets its instance, and calls init(Application, String,
        // callback) with a null callback. Any reflection failure is only printed.
        try {
            EventHandler.getInstance().makeCallLog("SYMonitorCrash.init");
            targetMethod = "init";
            crashClass = Class.forName(loadClassPath);
            Method getInstanceMethod;
            getInstanceMethod = crashClass.getDeclaredMethod(instanceMethod);
            crashInstance = getInstanceMethod.invoke(null);
            if (!TextUtils.isEmpty(parameter)) {
                Log.d("TaldaLiaSDK", "excute initHitbug init......." + parameter);
                // The callback class is loaded only so the three-argument method signature can be
                // matched; no callback object is passed.
                Class SYMonitorCrashCallBack = Class.forName("xcrash.SYMonitorCrashCallBack");
                crashClass.getMethod(targetMethod, Application.class, String.class, SYMonitorCrashCallBack).invoke(crashInstance, TaldaLiaSDK.getInstance().getApplication(), parameter, null);
            } else {
                Log.d("TaldaLiaSDK", "initHitbug data is empty......." + parameter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void devStrFingerprinting(final boolean devStrSuccess, final String s) {
        // The device string is read back from the helper rather than taken from s; the sentinel
        // text compared here is replaced by an empty native device id.
        String device = ApplicationInformationUtils.getInstance().getDevStr(TaldaLiaSDK.getInstance().getContext());
        NativeUtils.setNativeDeviceId("协议未被同意".equals(device) ? "" : device);

        // Each path through the callback ends in devStrCallBack with the fetch result captured
        // earlier, so event 991005 follows whether TrackingSDK init succeeds, fails or returns a
        // body that cannot be parsed.
        TrackingSDK.getInstance().init(TaldaLiaSDK.getInstance().getContext(), new InitCallback() {
            @Override
            public void onSuccess(String reqId, String body) {
                try {
                    TaldaLiaLog.i("TrackingSDK init：" + body);
                    JSONObject json = new JSONObject(body);
                    // A non-empty "random_str" in the init response delays devStrCallBack until
                    // the domain update completes; if it is absent or empty, the call happens at
                    // once.
                    String extraDomain = json.optString("random_str");
                    if (!TextUtils.isEmpty(extraDomain)) {
                        // The flag is true when the server environment is not 0, the value that
                        // initEffectLogReport treats as the test environment.
                        DynamicDomainManager.update(extraDomain, TaldaLiaSDK.getInstance().getEnvTaldaLiaServerURL() != 0, new DynamicDomainManager.Callback() {
                            @Override
                            public void onComplete(String domain) {
                                TaldaLiaLog.i("dynamic domain update complete = " + domain);
                                devStrCallBack(devStrSuccess, s);
                            }
                        });
                    } else {
                        TaldaLiaLog.i("extraDomain is empty......继续后续逻辑");
                        devStrCallBack(devStrSuccess, s);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    devStrCallBack(devStrSuccess, s);
                }
            }

            @Override
            public void onError(int code, String msg) {
                TaldaLiaLog.i("TrackingSDK.getInstance().init 接口初始化失败，继续后续逻辑......");
                reportTrackingInitError(code, msg);
                devStrCallBack(devStrSuccess, s);
            }
        });


        // Complements the permission check in the 991004 branch, so log reporting starts in one of
        // the two places depending on whether permissions are closed.
        if (PermissionControlUtils.isPermissionClosed(TaldaLiaSDK.getInstance().getContext())) {
            initEffectLogReport(true);
        }
    }

    private void devStrCallBack(final boolean devStrSuccess, final String s) {
        // Posted to the main thread, so event 991005 is delivered there even when the tracking or
        // domain callback runs on another thread.
        TaldaLiaSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Success is reported only when the fetch succeeded and returned a non-empty
                // string; otherwise false with empty content.
                if (devStrSuccess && !TextUtils.isEmpty(s)) {
                    EventHandler.getInstance().onEvent(TaldaLiaSDK.getInstance().getContext(), 991005, true, s, null);
                } else {
                    EventHandler.getInstance().onEvent(TaldaLiaSDK.getInstance().getContext(), 991005, false, "", null);
                }
            }
        });
    }

    private void reportTrackingInitError(int code, String msg) {
        try {
            // Reports under a fixed "tracking_init" source with a null first argument; a null
            // message becomes an empty string. Any Throwable is caught so a reporting failure does
            // not stop the flow.
            SyLogManager.getInstance().reportLog(null, LogLevel.EXCEPTION, "tracking_init", "",
                    String.valueOf(code),
                    msg==null?"":msg,
                    "{\"reqMethod\":\"POST\",\"source\":\"tracking_init\"}");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void initEffectLogReport(boolean flag) {
        // Both callers pass true; false would skip initialization entirely.
        if (flag) {
            try {
                // Environment 0 selects the DEV log environment; any other value selects
                // DOMESTIC_PRODUCE.
                if (TaldaLiaSDK.getInstance().getEnvTaldaLiaServerURL() == 0) {
                    //测试环境下的日志上报
                    SyLogManager.getInstance().init(TaldaLiaSDK.getInstance().getContext(), EnvironmentNum.DEV);
                } else {
                    //正式环境下的日志上报
                    SyLogManager.getInstance().init(TaldaLiaSDK.getInstance().getContext(), EnvironmentNum.DOMESTIC_PRODUCE);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
