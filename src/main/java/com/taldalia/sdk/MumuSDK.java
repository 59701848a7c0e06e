/*
 * Connects TaldaLiaSDK to a channel Api in two phases. initSDK installs an activity callback and
 * an EventHandler listener, then runs the privacy check. When event 991005 arrives, the listener
 * calls initChannelSDK, which caches channel info, shows the channel logo, registers the HubAction
 * and calls Api.init. The HubAction turns channel callbacks into TaldaLiaSDK results, login JSON
 * and tracking events. privacyAgreed is written by the listener and read by onStart; mAction is
 * set by initChannelSDK and unregistered in onDestroy.
 */
package com.taldalia.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.GameEventInfo;
import com.netease.yofun.external.GameEventType;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.taldalia.sdk.extension.plugin.activity.PrivacyActivity;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.sy.base.tracking.TrackingEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class MumuSDK {
    private static MumuSDK instance;
    private static String TAG = "TaldaLiaSDK_MumuSDK";

    // use when logout
    boolean isLogin = false;

    /**
     * Set only by the init callback: true when the channel reports code 0 and false for any other
     * code. It stays false until that callback runs.
     */
    boolean isInit = false;

    /**
     * Static and read by the activity callback. The listener sets it on event 991004, and no shown
     * code clears it, so it stays true for the life of the process.
     */
    private static boolean privacyAgreed = false;

    /**
     * Registered with the Api in initChannelSDK and null until then, which is why onDestroy checks
     * it before unregistering.
     */
    private static HubAction mAction;

    /**
     * Base of the pay notify URL. pay appends the current channel id directly, with no separator
     * added.
     */
    private static final String PAY_CALLBACK_URL = "https://sdk.studio.example/pay/mumu/payCallback/";

    // 渠道商名
    private String channelDealer = "";
    /**
     * Both start empty, so the tracking calls get an empty string rather than null when
     * cacheChannelInfo has not run, failed or found no value.
     */
    private String channelVerName = "";

    private MumuSDK() {
    }

    /**
     * Built on the first call and kept in a static field, so every later caller gets the same
     * object and the same flags.
     */
    public static MumuSDK getInstance() {
        if (instance == null) {
            instance = new MumuSDK();
        }
        return instance;
    }

    // 显示启动页
    // 初始化配置，用于启动时显示隐私协议
    public void initSDK(SDKParams params) {
        // Installs the activity callback on TaldaLiaSDK. onStart reports lost focus to the game
        // activity until privacy is agreed, and onDestroy unregisters the channel listener and
        // exits the process.
        TaldaLiaSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onStart() {
                TaldaLiaLog.d("onStart");
                // Runs on every start, so a start after agreement restores focus, while any start
                // before it reports focus lost again.
                if (privacyAgreed) {
                    TaldaLiaLog.d("onStart: t");
                    // 用户同意了隐私协议，让游戏界面获得焦点，让启屏正常播放
                    TaldaLiaSDK.getInstance().getContext().onWindowFocusChanged(true);
                } else {
                    TaldaLiaLog.d("onStart: f");
                    // 用户未同意隐私协议，让游戏界面失去焦点，不影响启屏播放
                    TaldaLiaSDK.getInstance().getContext().onWindowFocusChanged(false);
                }
            }

            @Override
            public void onResume() {
                TaldaLiaLog.d("onResume.....");
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onDestroy() {
                // Null when the activity is destroyed before initChannelSDK has run, for example
                // before the init event arrives.
                if (mAction != null) {
                    Api.getInstance().unregister(mAction);
                }
                // Ends the whole process with status 0 once the activity is destroyed, after the
                // channel listener has been removed.
                System.exit(0);
            }

            @Override
            public void onRestart() {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                TaldaLiaLog.d("onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode);
            }

            @Override
            public void onNewIntent(Intent intent) {

            }
        });
        // Receives every event sent through EventHandler. Only codes 991004 and 991005 are
        // handled; all other codes fall through the switch untouched.
        EventHandler.getInstance().addListener(new IEventListener() {
            @Override
            public void onEvent(Context context, int code, boolean resultSuccess, String msg, Object otherInfo) {
                // 用户同意了协议，启动SDK
                switch (code) {
                    // 用户同意隐私协议
                    case 991004:
                        try {
                            // 用户如果同意了协议，游戏就不需要再处理焦点为false的问题
                            privacyAgreed = true;
                        } catch (Exception e) {
                            TaldaLiaLog.e("EventHandler onEvent error: " + e.toString());
                        }
                        break;
                    // 初始化渠道SDK
                    case 991005:
                        // Any exception is logged and swallowed. If init throws before Api.init,
                        // isInit stays false and no init result reaches TaldaLiaSDK.
                        try {
                            // Only writes the method name to the log before the real call.
                            EventHandler.getInstance().makeCallLog("Mumu.initChannelSDK");
                            initChannelSDK();
                        } catch (Exception e) {
                            TaldaLiaLog.e("EventHandler onEvent error: " + e.toString());
                        }
                        break;
                }
            }
        });
        // 检测隐私协议是否同意，没有同意弹框提示
        PrivacyActivity.checkAndShowAgreement();
    }

    // 初始化Channel SDK
    private void initChannelSDK() {
        // Order matters here. Channel info is cached before the tracking call that uses it, and
        // mAction is registered before Api.init, which reports its outcome through mAction.onInit.
        Log.d(TAG, "initChannelSDK...");
        // 隐私协议同意了，才加载SDK
        cacheChannelInfo();

        // The Runnable only logs. initChannelSDK does not wait for it and goes on to build and
        // register mAction as soon as this call returns.
        Api.getInstance().displayChannelLogo(TaldaLiaSDK.getInstance().getContext(), 0, new Runnable() {
            @Override
            public void run() {
                // 闪屏
                Log.d(TAG, "闪屏已显示");
            }
        });
        // Each callback maps a channel outcome to tracking events. For init, login and logout it
        // also reports to TaldaLiaSDK, and any code other than 0 is treated as failure.
        mAction = new HubAction() {
            // 渠道初始化回调
            @Override
            public void onInit(int i, String s) {
                Log.d(TAG, "mumu init success i ：" + i);
                // Only code 0 counts as success. TaldaLiaSDK receives 1 on success and 2 on failure.
                if (i == 0) {
                    // Tracking gets 1 and an empty message on success. The failure branch sends 0
                    // and a text built from the arguments, such as code=3,msg=timeout.
                    TrackingEvent.channelInitCallback(1,"", 0,System.currentTimeMillis());
                    MumuSDK.this.isInit = true;
                    TaldaLiaSDK.getInstance().onResult(1, "init success");
                } else {
                    TrackingEvent.channelInitCallback(0,"code="+i+",msg="+s, 0,System.currentTimeMillis());
                    MumuSDK.this.isInit = false;
                    TaldaLiaSDK.getInstance().onResult(2, "init failed");
                }
            }

            // 渠道闪屏回调
            @Override
            public void onSplash() {
                // 闪屏
                Log.d(TAG, "onSplash......");
            }

            // 渠道登录回调
            @Override
            public void onLogin(int code, String msg, final UserInfo userInfo) {
                TaldaLiaLog.d("onLogin：当前状态码：" + code);
                try {
                    // On success the login JSON carries appid from channel key YOFUN_APPID, plus
                    // sdkUserID, sdkUserName and token. It is handed to TaldaLiaSDK as a string.
                    if (code == 0) {
                        JSONObject userInfoStr = new JSONObject();
                        userInfoStr.put("appid", TaldaLiaSDK.getInstance().getChannelInfo().getString("YOFUN_APPID"));
                        userInfoStr.put("sdkUserID", userInfo.getUid());
                        userInfoStr.put("sdkUserName", userInfo.getNickName());
                        userInfoStr.put("token", userInfo.getToken());

                        // Tracking is recorded before TaldaLiaSDK gets the login string, and
                        // isLogin is set only after onLoginResult returns.
                        TrackingEvent.channelLoginCallback(1,"code="+code , 0,System.currentTimeMillis());
                        TaldaLiaSDK.getInstance().onLoginResult(userInfoStr.toString());
                        MumuSDK.this.isLogin = true;
                    } else {
                        TrackingEvent.channelLoginCallback(0,"code="+code+",msg="+msg , 0,System.currentTimeMillis());
                        MumuSDK.this.isLogin = false;
                        // A failed login and a JSON build error both report code 5 to TaldaLiaSDK.
                        TaldaLiaSDK.getInstance().onResult(5, "login fail  code: " + code);
                    }

                } catch (JSONException e) {
                    // Reached when a JSON put fails. Tracking and TaldaLiaSDK receive the
                    // exception message instead of the channel message.
                    TrackingEvent.channelLoginCallback(0,"code="+code+",msg="+e.getMessage() , 0,System.currentTimeMillis());
                    MumuSDK.this.isLogin = false;
                    TaldaLiaSDK.getInstance().onResult(5, "login fail  code: " + code + " msg: " + e.getMessage());
                }
            }

            // 渠道支付回调
            @Override
            public void onPay(int code, String msg, PayInfo payInfo) {
                TaldaLiaLog.d("onPay: code: " + code + "  msg: " + msg + "  info:" + payInfo);
                // Pay outcomes are only tracked here. No result is passed to TaldaLiaSDK for either
                // success or failure.
                if (code == 0) {
                    TrackingEvent.channelPayCallback(1,"", System.currentTimeMillis());
                } else {
                    // The failure payload always holds code and msg. Order fields are added only
                    // when payInfo is present, so code 2 with msg fail and a null payInfo yields
                    // {"code":2,"msg":"fail"}.
                    JSONObject payInfoStr = new JSONObject();
                    try {
                        payInfoStr.put("code", code);
                        payInfoStr.put("msg", msg);
                        if (payInfo != null) {
                            payInfoStr.put("gameOrderId", payInfo.getGameOrderId());
                            payInfoStr.put("goodsId", payInfo.getGoodsId());
                            payInfoStr.put("goodsName", payInfo.getGoodsName());
                            payInfoStr.put("goodsCount", payInfo.getGoodsCount());
                            payInfoStr.put("goodsPrice", payInfo.getGoodsPrice());
                            payInfoStr.put("orderPrice", payInfo.getOrderPrice());
                            payInfoStr.put("actualPrice", payInfo.getActualPrice());
                            payInfoStr.put("currency", payInfo.getCurrency());
                            payInfoStr.put("notifyUrl", payInfo.getNotifyUrl());
                            payInfoStr.put("reserved", payInfo.getReserved());
                        }
                    } catch (Exception e) {
                        // A failed put is only logged, and whatever keys were added before it are
                        // still tracked below.
                        TaldaLiaLog.d("onPay json error: " + e.getMessage());
                    }
                    TrackingEvent.channelPayCallback(0,payInfoStr.toString(),  System.currentTimeMillis());
                }
            }

            // 渠道登出回调
            @Override
            public void onLogout(int i) {
                TaldaLiaLog.d("onLogout");
                // The flag is cleared before TaldaLiaSDK is notified.
                MumuSDK.this.isLogin = false;
                TaldaLiaSDK.getInstance().onLogout();
            }

            // 渠道退出回调
            @Override
            public void onQuit(boolean result) {
                TaldaLiaLog.d("onQuit: " + result);
                // Only a true result finishes the activity; false leaves the game running with no
                // further action.
                if (result) {
                    // 调用Activity.finish方法结束应用
                    TaldaLiaSDK.getInstance().getContext().finish();
                }
            }

            @Override
            public void onIsShowingSdkUi(boolean state) {
                // YOFUN SDK 的UI展现会回调通知是否存在UI展现， 比如登录界面， 支付界面
                TaldaLiaLog.d("onIsShowingSdkUi sdkUI: " + state);
            }
        };
        // 注册监听
        Api.getInstance().register(mAction);

        // Uses the dealer and version values that cacheChannelInfo stored at the start of this
        // method.
        TrackingEvent.channelInitInvoke(channelDealer, channelVerName, System.currentTimeMillis());
        // 调用SDK初始化方法
        Api.getInstance().init(TaldaLiaSDK.getInstance().getContext());
    }

    /**
     * Tracks the invoke, then starts channel login. The outcome is delivered through onLogin of
     * the mAction registered in initChannelSDK.
     */
    public void login() {
        TrackingEvent.channelLoginInvoke(channelDealer, channelVerName, System.currentTimeMillis());
        Api.getInstance().login(TaldaLiaSDK.getInstance().getContext());
    }

    /**
     * Clears isLogin and tracks the switch as a success before asking the channel to log out. Any
     * answer from the channel comes back through onLogout, which notifies TaldaLiaSDK.
     */
    public void switchLgoin() {
        Log.d(TAG, "switchLgoin");
        isLogin = false;
        TrackingEvent.channelSwitchCallback(1,"" , System.currentTimeMillis());
        // 调用登出接口
        Api.getInstance().logout(TaldaLiaSDK.getInstance().getContext());
    }

    /**
     * Does not call a channel logout. It goes through exit, so the channel quit flow runs and
     * onQuit decides whether the activity finishes.
     */
    public void logout() {
        TaldaLiaLog.d(TAG + ".logout");
        exit();
    }

    public void exit() {
        TaldaLiaLog.d(TAG + ".exit");
        Api.getInstance().quit(TaldaLiaSDK.getInstance().getContext());
    }

    /**
     * Only logs; no channel call is made.
     */
    public void showUserCenter() {
        Log.d(TAG, "showUserCenter");
    }

    /**
     * Only logs; the role data is not sent anywhere.
     */
    @Deprecated
    public void submitGameData(UserExtraData data) {
        Log.d(TAG, "submitGameData");
    }

    /**
     * Returns silently, with no callback, when TaldaLiaSDK has no UToken.
     */
    public void pay(PayParams payParams) {
        if(TaldaLiaSDK.getInstance().getUToken()==null){
            return;
        }
        Log.d(TAG, "pay");
        PayInfo payInfo = new PayInfo();
        payInfo.setGameOrderId(payParams.getOrderID());
        payInfo.setGoodsId(payParams.getProductId());
        payInfo.setGoodsName(payParams.getProductName());
        // Every order is sent as one unit with the same price for goods, order and actual price. A
        // payParams price of 600 goes out as 600 in all three fields, with currency CNY.
        payInfo.setGoodsCount(1);
        payInfo.setGoodsPrice(payParams.getPrice());
        payInfo.setOrderPrice(payParams.getPrice());
        payInfo.setActualPrice(payParams.getPrice());
        payInfo.setCurrency("CNY");

        // With channel id 12, the URL is the base followed by 12. The order extension travels in
        // the reserved field and reappears under reserved in failure tracking.
        String notifyUrl = PAY_CALLBACK_URL + TaldaLiaSDK.getInstance().getCurrChannelId();
        TaldaLiaLog.d("pay.setNotifyUrl: " + notifyUrl);
        payInfo.setNotifyUrl(notifyUrl);
        payInfo.setReserved(payParams.getExtension());
        // The result comes back through onPay, which only records it for tracking.
        Api.getInstance().pay(TaldaLiaSDK.getInstance().getContext(), payInfo);
    }

    public void realName() {
        Log.d(TAG, "realName not support");
    }

    public void queryAge() {
        TaldaLiaLog.d("queryAge not support");
    }

    // 缓存渠道配置信息
    private void cacheChannelInfo() {
        // Catches Throwable, so a missing or malformed channel entry never stops init. On failure
        // or null params the fields keep their previous values, which start as empty strings.
        try {
            SDKParams params = TaldaLiaSDK.getInstance().getChannelInfo();
            if (params != null) {
                String dealer = params.getString("TALDALIA_CHANNEL_DEALER");
                String verName = params.getString("CHANNEL_SDK_VERSION_NAME");
                // A null lookup becomes an empty string, so later tracking calls never receive
                // null.
                this.channelDealer = (dealer == null) ? "" : dealer;
                this.channelVerName = (verName == null) ? "" : verName;
            }
        } catch (Throwable e) {
            Log.e(TAG, "cacheChannelInfo error: " + e);
        }
    }

    /**
     * Parses the game's JSON and uploads role create, upgrade and login events to the channel.
     * Other known types are ignored or only logged.
     */
    public void extEventFunc(String data) {
        TaldaLiaLog.d("extEventFunc data: " + data);
        String eventType = "";
        String serverId = "", serverName = "";
        String roleId = "", roleName = "", roleLevel = "", roleCTime = "", roleGender = "";
        String professionId = "", professionName = "";
        String vipLevel = "", moneyNum = "", partyName = "", power = "", dailyActive = "", innerVersion = "";
        try {
            JSONObject params = new JSONObject(data);
            // optString gives an empty string for a missing key, so absent fields become empty
            // instead of failing. Invalid JSON is logged and leaves every field, eventType
            // included, empty.
            eventType = params.optString("eventType");
            serverId = params.optString("serverID");
            serverName = params.optString("serverName");
            roleId = params.optString("roleID");
            roleName = params.optString("roleName");
            roleCTime = params.optString("roleCTime");
            roleLevel = params.optString("roleLevel");
            roleGender = params.optString("roleGender");
            vipLevel = params.optString("vip");
            professionId = params.optString("professionID");
            professionName = params.optString("professionName");
            moneyNum = params.optString("moneyNum");
            power = params.optString("power");
            partyName = params.optString("partyName");
            dailyActive = params.optString("dailyActive");
            innerVersion = params.optString("innerVersion");
        } catch (Exception e) {
            TaldaLiaLog.d("extEventFunc json error: " + e.getMessage());
        }

        try {
            // -1 marks an unknown type. An empty eventType after a parse failure lands in the
            // default branch and is logged as unsupported.
            int itype = -1;
            switch (eventType) {
                case "roleCreate":
                    itype = 0;
                    break;
                case "roleUp":
                    itype = 1;
                    break;
                case "roleLogin":
                    itype = 2;
                    break;
                case "showAdvice":
                    itype = 3;
                    break;
                case "rename":
                    itype = 4;
                    break;
            }
            switch (itype) {
                case 0: {
                    TaldaLiaLog.d("角色创建成功");
                    // roleLevel, power, vip and moneyNum go through Long.parseLong, so an empty or
                    // non-numeric value such as "" or "12a" throws NumberFormatException. The
                    // outer catch logs it, and the event is not uploaded.
                    GameEventInfo gameEventInfo = new GameEventInfo.GameEventInfoBuilder()
                            .eventType(GameEventType.ROLE_CREATE_SUCCESS) // 角色创建成功
                            .roleId(roleId) // 用户游戏角色ID
                            .roleName(roleName) // 用户游戏角色名
                            .roleLevel(Long.parseLong(roleLevel)) // 用户游戏角色等级
                            .serverId(serverId) // 游戏内服务器ID
                            .serverName(serverName) // 游戏内服务器名
                            .roleType(professionName) // 角色职业
                            .partyName(partyName)
                            .powerNum(Long.parseLong(power)) // 战力
                            .gameVipLevel(Long.parseLong(vipLevel)) // vip等级
                            .gameMoney(Long.parseLong(moneyNum)) // 游戏币(元宝)数量
                            .build();
                    Api.getInstance().uploadGameEventInfo(TaldaLiaSDK.getInstance().getContext(), gameEventInfo);
                }
                break;
                case 1: {
                    TaldaLiaLog.d("角色升级");
                    // Same field mapping and numeric parsing as role creation, sent as the upgrade
                    // event.
                    GameEventInfo gameEventInfo = new GameEventInfo.GameEventInfoBuilder()
                            .eventType(GameEventType.ROLE_UPGRADE) // 角色升级
                            .roleId(roleId) // 用户游戏角色ID
                            .roleName(roleName) // 用户游戏角色名
                            .roleLevel(Long.parseLong(roleLevel)) // 用户游戏角色等级
                            .serverId(serverId) // 游戏内服务器ID
                            .serverName(serverName) // 游戏内服务器名
                            .roleType(professionName) // 角色职业
                            .partyName(partyName)
                            .powerNum(Long.parseLong(power)) // 战力
                            .gameVipLevel(Long.parseLong(vipLevel)) // vip等级
                            .gameMoney(Long.parseLong(moneyNum)) // 游戏币(元宝)数量
                            .build();
                    Api.getInstance().uploadGameEventInfo(TaldaLiaSDK.getInstance().getContext(), gameEventInfo);
                }
                break;
                case 2: {
                    TaldaLiaLog.d("角色登录成功");
                    // Same mapping again, sent as the login success event.
                    GameEventInfo gameEventInfo = new GameEventInfo.GameEventInfoBuilder()
                            .eventType(GameEventType.LOGIN_SUCCESS) // 角色登录
                            .roleId(roleId) // 用户游戏角色ID
                            .roleName(roleName) // 用户游戏角色名
                            .roleLevel(Long.parseLong(roleLevel)) // 用户游戏角色等级
                            .serverId(serverId) // 游戏内服务器ID
                            .serverName(serverName) // 游戏内服务器名
                            .roleType(professionName) // 角色职业
                            .partyName(partyName)
                            .powerNum(Long.parseLong(power)) // 战力
                            .gameVipLevel(Long.parseLong(vipLevel)) // vip等级
                            .gameMoney(Long.parseLong(moneyNum)) // 游戏币(元宝)数量
                            .build();
                    Api.getInstance().uploadGameEventInfo(TaldaLiaSDK.getInstance().getContext(), gameEventInfo);
                }
                break;
                case 3:
                    // 不做处理
                    break;
                case 4:
                    // 接口暂未支持
                    TaldaLiaLog.d("lelan updateRoleInfo eventType: " + eventType);
                    break;
                default:
                    // 接口暂未支持
                    TaldaLiaLog.d("Unsupported eventType: " + eventType);
                    break;
            }
        } catch (Exception e) {
            // Catches any failure from building or uploading an event, so bad role data never
            // reaches the caller as an exception.
            TaldaLiaLog.d("extEventFunc Exception: " + e.getMessage());
        }
    }
}
