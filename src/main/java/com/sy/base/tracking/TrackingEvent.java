/*
 * Turns app, channel, payment, login and UI moments into named tracking events with string-valued
 * parameters and hands each one to the TrackingSDK singleton. Most public methods pass a
 * TrackingSDK.ParamsProvider whose build() assembles the map. A few pass a ready map through the
 * other report overload instead. Each event carries an event_time, and numeric inputs are turned
 * into decimal text with String.valueOf. Parameter values are put into plain HashMaps, so a null
 * argument reaches TrackingSDK as a null value. The class holds no state of its own.
 */
package com.sy.base.tracking;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 打点SDK 事件上报入口
 */
public final class TrackingEvent {

    /**
     * Private so the class is used only through its static methods.
     */
    private TrackingEvent() {
    }

    /**
     * The int result becomes its decimal text, for example 0 becomes "0", while errorCode is
     * passed through unchanged, including null.
     */
    public static void apiKycResult(final int result, final String errorCode, final long eventTime) {
        report("api_kyc_result", threeProvider(
                "result", String.valueOf(result),
                "error_code", errorCode,
                "event_time", String.valueOf(eventTime)));
    }

    public static void appLaunch(final long eventTime) {
        report("app_launch", singleProvider(
                "event_time", String.valueOf(eventTime)));
    }

    /**
     * Merges extra parameters into params without ever replacing a key that is already there. For
     * example, params {page_name=login} and extras {page_name=x, channel=y} give {page_name=login,
     * channel=y}. A null map on either side, or empty extras, leaves params unchanged.
     */
    private static void appendExtParams(final Map<String, String> params, final Map<String, String> extParams) {
        if (params == null || extParams == null) {
            return;
        }
        // Any Throwable while walking the extras is swallowed, so params keeps only the entries
        // added before the failure and the event is still built.
        try {
            if (extParams.isEmpty()) {
                return;
            }
            for (final Map.Entry<String, String> entry : extParams.entrySet()) {
                // Entries with a null key or null value are skipped rather than reported.
                if (entry == null || entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                // Built-in keys such as result, page_name and event_time are set before this call,
                // so this check makes them win over extras with the same name.
                if (!params.containsKey(entry.getKey())) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Takes a snapshot of the caller's extras at call time, dropping null keys and values, so
     * later changes to the caller's map do not affect what build() appends.
     */
    private static Map<String, String> copyExtParams(final Map<String, String> src) {
        if (src == null) {
            return null;
        }
        try {
            if (src.isEmpty()) {
                return null;
            }
            final Map<String, String> out = new HashMap<String, String>();
            for (final Map.Entry<String, String> entry : src.entrySet()) {
                if (entry == null || entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                out.put(entry.getKey(), entry.getValue());
            }
            // An empty result is turned into null so that appendExtParams returns early; any
            // failure while copying also yields null, which means no extras.
            return out.isEmpty() ? null : out;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * durationMs is reported under duration_ms as decimal text, alongside the int result and the
     * raw channel error code.
     */
    public static void channelInitCallback(final int result, final String channelErrorCode, final long durationMs, final long eventTime) {
        report("channel_init_callback", fourProvider(
                "result", String.valueOf(result),
                "channel_error_code", channelErrorCode,
                "duration_ms", String.valueOf(durationMs),
                "event_time", String.valueOf(eventTime)));
    }

    /**
     * 上报渠道初始化调用事件，上报参数：渠道名称/版本/调用时间。
     */
    public static void channelInitInvoke(final String channelName,
                                         final String channelSdkVersion,
                                         final long eventTime) {
        // Name and version are resolved inside build(), so the cached base parameters are read
        // when build() runs, not when this method is called.
        report("channel_init_invoke", new TrackingSDK.ParamsProvider() {
            @Override
            public Map<String, String> build() {
                // An empty or null channelName falls back to the cached
                // rh_channel_master_sdk_name, and an empty version falls back to the cached
                // sdk_ver.
                final String name = TextUtils.isEmpty(channelName)
                        ? TrackingSDK.getInstance().getCachedBaseParam("rh_channel_master_sdk_name") : channelName;
                final String ver = TextUtils.isEmpty(channelSdkVersion)
                        ? TrackingSDK.getInstance().getCachedBaseParam("sdk_ver") : channelSdkVersion;
                return three(
                        "channel_name", name,
                        "channel_sdk_version", ver,
                        "event_time", String.valueOf(eventTime)
                );
            }
        });
    }

    /**
     * elapsedMs is sent under the same duration_ms key that channelInitCallback uses.
     */
    public static void channelLoginCallback(final int result, final String channelErrorCode, final long elapsedMs, final long eventTime) {
        report("channel_login_callback", fourProvider(
                "result", String.valueOf(result),
                "channel_error_code", channelErrorCode,
                "duration_ms", String.valueOf(elapsedMs),
                "event_time", String.valueOf(eventTime)));
    }

    /**
     * 上报渠道登录调用事件，上报参数：渠道名称/渠道版本/调用时间。
     */
    public static void channelLoginInvoke(final String channelName,
                                          final String channelVersion,
                                          final long eventTime) {
        // Uses the same fallbacks as channelInitInvoke, but the version goes out under
        // channel_version rather than channel_sdk_version.
        report("channel_login_invoke", new TrackingSDK.ParamsProvider() {
            @Override
            public Map<String, String> build() {
                final String name = TextUtils.isEmpty(channelName)
                        ? TrackingSDK.getInstance().getCachedBaseParam("rh_channel_master_sdk_name") : channelName;
                final String ver = TextUtils.isEmpty(channelVersion)
                        ? TrackingSDK.getInstance().getCachedBaseParam("sdk_ver") : channelVersion;
                return three(
                        "channel_name", name,
                        "channel_version", ver,
                        "event_time", String.valueOf(eventTime)
                );
            }
        });
    }

    /**
     * The error code is reported under fusion_error_code, unlike the channel callbacks, which use
     * channel_error_code.
     */
    public static void channelPayCallback(final int result, final String fusionErrorCode, final long eventTime) {
        report("channel_pay_callback", threeProvider(
                "result", String.valueOf(result),
                "fusion_error_code", fusionErrorCode,
                "event_time", String.valueOf(eventTime)));
    }

    /**
     * 上报渠道支付调用事件。
     */
    public static void channelPayInvoke(final long eventTime) {
        report("channel_pay_invoke", singleProvider(
                "event_time", String.valueOf(eventTime)));
    }

    public static void channelSwitchCallback(final int result, final String channelErrorCode, final long eventTime) {
        report("channel_switch_callback", threeProvider(
                "result", String.valueOf(result),
                "channel_error_code", channelErrorCode,
                "event_time", String.valueOf(eventTime)));
    }

    /**
     * 上报渠道切换调用事件。
     */
    public static void channelSwitchInvoke(final long eventTime) {
        report("channel_switch_invoke", singleProvider(
                "event_time", String.valueOf(eventTime)));
    }

    /**
     * 上报 CP 登录回调事件。
     * <p>
     * 上报参数：登录结果（result）、CP 用户 ID（uid）、错误码（fusion_error_code）、事件时间（event_time）。
     *
     * @param result     登录结果
     * @param cpUid      CP 用户 ID
     * @param errorCode  错误码
     * @param eventTime  事件发生毫秒时间戳
     */
    public static void cpLoginCallback(final int result, final String cpUid, final String errorCode, final long eventTime) {
        // The CP user id is sent under the plain key uid.
        report("cp_login_callback", fourProvider(
                "result", String.valueOf(result),
                "uid", cpUid,
                "fusion_error_code", errorCode,
                "event_time", String.valueOf(eventTime)));
    }

    /**
     * Copies params so the caller's map is never modified; a null params gives an event that holds
     * only event_time.
     */
    public static void custom(String eventName, Map<String, String> params, long eventTs) {
        final Map<String, String> out = params != null ? new HashMap<>(params) : new HashMap<String, String>();
        // Put after the copy, so any event_time the caller supplied is overwritten by eventTs.
        out.put("event_time", String.valueOf(eventTs));
        // Passes the finished map straight to TrackingSDK with null as the third argument; nothing
        // is built lazily here.
        TrackingSDK.getInstance().report(eventName, out, null);
    }

    /**
     * 自定义事件上报。
     *
     * @param eventName 事件名称
     * @param params    业务参数，可为 null
     * @param eventTs   事件发生毫秒时间戳
     */
    public static void customWithQueue(String eventName, Map<String, String> params, long eventTs) {
        // Builds the same map as custom. It goes through the private map overload of report, which
        // makes the identical TrackingSDK call.
        Map<String, String> out = params != null ? new HashMap<>(params) : new HashMap<String, String>();
        out.put("event_time", String.valueOf(eventTs));
        report(eventName, out);
    }

    /**
     * 上报 融合鉴权请求。
     *
     * @param authCode    渠道 token
     * @param channelName 渠道名，为空时取缓存的基础参数
     * @param eventTime   接口调用时间
     */
    public static void fusionAuthRequest(final String authCode, final String channelName, final long eventTime) {
        // authCode is reported unchanged as channel_token, and only the channel name falls back to
        // the cached base parameter.
        report("fusion_auth_request", new TrackingSDK.ParamsProvider() {
            @Override
            public Map<String, String> build() {
                final String name = TextUtils.isEmpty(channelName)
                        ? TrackingSDK.getInstance().getCachedBaseParam("rh_channel_master_sdk_name") : channelName;
                return three(
                        "channel_token", authCode,
                        "channel_name", name,
                        "event_time", String.valueOf(eventTime)
                );
            }
        });
    }

    /**
     * Builds its map eagerly and includes http_status. The string overload below omits that key
     * and sends its error code as biz_code.
     */
    public static void fusionAuthResponse(final int result, final int httpCode, final String bizCode, final long durationMs, final long eventTime) {
        final Map<String, String> params = new HashMap<>();
        params.put("result", String.valueOf(result));
        params.put("http_status", String.valueOf(httpCode));
        params.put("biz_code", bizCode);
        params.put("duration_ms", String.valueOf(durationMs));
        params.put("event_time", String.valueOf(eventTime));
        report("fusion_auth_response", params);
    }

    /**
     * String.valueOf turns a null fusionErrorCode into the text "null" here, whereas the other
     * methods send a null value.
     */
    public static void fusionAuthResponse(final int result, final String fusionErrorCode, final long durationMs, final long eventTime) {
        final Map<String, String> params = three(
                "result", String.valueOf(result),
                "biz_code", String.valueOf(fusionErrorCode),
                "duration_ms", String.valueOf(durationMs));
        // event_time is added to the mutable map returned by three, giving four keys in total.
        params.put("event_time", String.valueOf(eventTime));
        report("fusion_auth_response", params);
    }

    public static void fusionInitEnd(final int result, final String fusionErrorCode, final long eventTime) {
        report("fusion_init_end", threeProvider(
                "result", String.valueOf(result),
                "fusion_error_code", fusionErrorCode,
                "event_time", String.valueOf(eventTime)));
    }

    public static void fusionInitStart(final long eventTime) {
        // Takes no caller input except the time; fusion_sdk_version is read from the cached
        // rh_sdk_ver when build() runs.
        report("fusion_init_start", new TrackingSDK.ParamsProvider() {
            @Override
            public Map<String, String> build() {
                // single returns a mutable HashMap, which allows event_time to be added to it
                // afterwards.
                Map<String, String> params = single("fusion_sdk_version",
                        TrackingSDK.getInstance().getCachedBaseParam("rh_sdk_ver"));
                params.put("event_time", String.valueOf(eventTime));
                return params;
            }
        });
    }

    /**
     * 上报融合登录开始事件。
     */
    public static void fusionLoginStart(final long eventTime) {
        report("fusion_login_start", singleProvider(
                "event_time", String.valueOf(eventTime)));
    }

    /**
     * 上报融合支付开始事件。
     */
    public static void fusionPayStart(final String productId, final String amount, final long eventTime) {
        // productId and amount are sent exactly as given; amount is not parsed or formatted.
        report("fusion_pay_start", threeProvider(
                "product_id", productId,
                "amount", amount,
                "event_time", String.valueOf(eventTime)));
    }

    public static void fusionSwitchCallback(final int result, final String fusionErrorCode, final long eventTime) {
        report("fusion_switch_callback", threeProvider(
                "result", String.valueOf(result),
                "fusion_error_code", fusionErrorCode,
                "event_time", String.valueOf(eventTime)));
    }

    /**
     * 上报融合切换开始事件。
     *
     * @param eventTime 事件发生毫秒时间戳
     */
    public static void fusionSwitchStart(final long eventTime) {
        report("fusion_switch_start", singleProvider(
                "event_time", String.valueOf(eventTime)));
    }

    public static void orderFundsReceived(final long eventTime) {
        report("order_funds_received", singleProvider(
                "event_time", String.valueOf(eventTime)));
    }

    public static void orderPaySuc(final long eventTime) {
        report("order_pay_suc", singleProvider(
                "event_time", String.valueOf(eventTime)));
    }

    /**
     * Sends an already built map, with null as the third argument, as the provider overload also
     * does.
     */
    private static void report(final String eventName, final Map<String, String> params) {
        TrackingSDK.getInstance().report(eventName, params, null);
    }

    public static void sdkOrderCreate(final int result, final String fusionErrorCode, final long eventTime) {
        // The error code goes under error_code, as in apiKycResult, even though the argument is
        // named fusionErrorCode.
        report("sdk_order_create", threeProvider(
                "result", String.valueOf(result),
                "error_code", fusionErrorCode,
                "event_time", String.valueOf(eventTime)));
    }

    /** 构建单键值 Map */
    private static Map<String, String> single(String k1, String v1) {
        // Returns a fresh mutable HashMap, so callers may add more keys to it.
        Map<String, String> m = new HashMap<>();
        m.put(k1, v1);
        return m;
    }

    /** 构建 ParamsProvider 的公共方法，供所有单参数上报复用 */
    private static TrackingSDK.ParamsProvider singleProvider(final String k1, final String v1) {
        // The key and value are captured when the provider is created, and build() returns a new
        // map on each call.
        return new TrackingSDK.ParamsProvider() {
            @Override
            public Map<String, String> build() {
                return single(k1, v1);
            }
        };
    }

    /**
     * Keys are put in order, so if two keys are equal the later value wins; for example, k1 and k3
     * both equal to "a" leave a=v3.
     */
    private static Map<String, String> three(String k1, String v1, String k2, String v2, String k3, String v3) {
        Map<String, String> m = new HashMap<>();
        m.put(k1, v1);
        m.put(k2, v2);
        m.put(k3, v3);
        return m;
    }

    /** 构建 ParamsProvider 的公共方法，供所有三参数型上报复用，减少 TrackingEvent 内样板 */
    private static TrackingSDK.ParamsProvider threeProvider(final String k1, final String v1,
                                                            final String k2, final String v2,
                                                            final String k3, final String v3) {
        return new TrackingSDK.ParamsProvider() {
            @Override
            public Map<String, String> build() {
                return three(k1, v1, k2, v2, k3, v3);
            }
        };
    }

    /** 构建 ParamsProvider 的公共方法，供所有四参数型上报复用，减少 TrackingEvent 内样板 */
    private static TrackingSDK.ParamsProvider fourProvider(final String k1, final String v1,
                                                           final String k2, final String v2,
                                                           final String k3, final String v3,
                                                           final String k4, final String v4) {
        return new TrackingSDK.ParamsProvider() {
            @Override
            public Map<String, String> build() {
                // The fourth pair is added after the first three, so a fourth key equal to an
                // earlier one overwrites it.
                Map<String, String> m = three(k1, v1, k2, v2, k3, v3);
                m.put(k4, v4);
                return m;
            }
        };
    }

    /**
     * Two-entry counterpart of three, with the same overwrite-in-order rule.
     */
    private static Map<String, String> two(String k1, String v1, String k2, String v2) {
        Map<String, String> m = new HashMap<>();
        m.put(k1, v1);
        m.put(k2, v2);
        return m;
    }

    /** 构建 ParamsProvider 的公共方法，供所有双参数型上报复用，减少 TrackingEvent 内样板 */
    private static TrackingSDK.ParamsProvider twoProvider(final String k1, final String v1, final String k2, final String v2) {
        return new TrackingSDK.ParamsProvider() {
            @Override
            public Map<String, String> build() {
                // A fresh map is built on each build() call from the values captured at creation.
                return two(k1, v1, k2, v2);
            }
        };
    }

    /** 协议勾选点击上报 */
    public static void uiAgreementClick(final int check, final String pageName, final long eventTime) {
        // The check flag is sent as decimal text under is_check, for example 1 becomes "1".
        report("ui_agreement_click", threeProvider(
                "is_check", String.valueOf(check),
                "page_name", pageName,
                "event_time", String.valueOf(eventTime)));
    }

    public static void uiCashierShow(final long eventTime) {
        report("ui_cashier_show", singleProvider(
                "event_time", String.valueOf(eventTime)));
    }

    public static void uiComplianceClick(final String action, final long eventTime) {
        // action is sent unchanged, null included.
        report("ui_compliance_click", twoProvider(
                "action", action,
                "event_time", String.valueOf(eventTime)));
    }

    public static void uiComplianceShow(final long eventTime) {
        report("ui_compliance_show", singleProvider(
                "event_time", String.valueOf(eventTime)));
    }

    /** 输入框点击上报 */
    public static void uiInputClick(final String pageName, final String inputBoxType, final long eventTime) {
        report("ui_input_click", threeProvider(
                "page_name", pageName,
                "input_box_type", inputBoxType,
                "event_time", String.valueOf(eventTime)));
    }

    /** 输入错误上报 */
    public static void uiInputError(final String errorMessage, final String pageName, final long eventTime) {
        report("ui_input_error", threeProvider(
                "error_message", errorMessage,
                "page_name", pageName,
                "event_time", String.valueOf(eventTime)));
    }

    public static void uiKycShow(final long eventTime) {
        report("ui_kyc_show", singleProvider(
                "event_time", String.valueOf(eventTime)));
    }

    public static void uiKycSubmit(final long eventTime) {
        report("ui_kyc_submit", singleProvider(
                "event_time", String.valueOf(eventTime)));
    }

    /** 登录面板展示上报 */
    public static void uiLoginPanelShow(final long eventTime) {
        report("ui_login_panel_show", singleProvider(
                "event_time", String.valueOf(eventTime)));
    }

    public static void uiLoginSubmitClick(final String pageName, final long eventTime) {
        // Sends only the page name and the time; no login result is included.
        report("ui_login_submit_click", twoProvider(
                "page_name", pageName,
                "event_time", String.valueOf(eventTime)));
    }

    /** 切换方式上报 */
    public static void uiMethodSwitch(final String pageName, final long eventTime) {
        report("ui_method_switch", twoProvider(
                "page_name", pageName,
                "event_time", String.valueOf(eventTime)));
    }

    /**
     * The caller's msg is sent under the key message.
     */
    public static void uiPayMethodClick(final String msg, final long eventTime) {
        report("ui_pay_method_click", twoProvider(
                "message", msg,
                "event_time", String.valueOf(eventTime)));
    }

    public static void uiSmsSendCallback(final int result, final String message, final String pageName, final long eventTime) {
        // The pairs are passed in a different order from the extended overload, but the map has no
        // key order, so both produce the same keys.
        report("ui_sms_send_callback", fourProvider(
                "result", String.valueOf(result),
                "error_message", message,
                "event_time", String.valueOf(eventTime),
                "page_name", pageName));
    }

    /**
     * 获取验证码按钮点击上报。
     * 上报参数：是否选中、页面名称、事件时间。
     * @param check 是否选中
     * @param pageName 页面名称
     * @param eventTime 事件发生毫秒时间戳
     */
    public static void uiSmsSendClick(final int check, final String pageName, final long eventTime) {
        report("ui_sms_send_click", threeProvider(
                "is_check", String.valueOf(check),
                "page_name", pageName,
                "event_time", String.valueOf(eventTime)));
    }

    /**
     * Provider overload: the map is assembled by build() rather than by this method.
     */
    private static void report(final String eventName, final TrackingSDK.ParamsProvider provider) {
        TrackingSDK.getInstance().report(eventName, provider, null);
    }

    /**
     * 获取验证码按钮回调（支持扩展参数）。
     *
     * @param result     回调结果
     * @param errorMsg   错误信息
     * @param pageName   页面名称
     * @param eventTime  事件发生毫秒时间戳
     * @param extParams  额外参数（仅补充上报参数中尚不存在的键）
     */
    public static void uiSmsSendCallback(final int result, final String errorMsg, final String pageName,
                                         final long eventTime, final Map<String, String> extParams) {
        // If taking the copy, creating the provider or reporting throws here, the catch falls back
        // to the four-argument overload without extras.
        try {
            // Copied before the provider is created, so the provider keeps its own snapshot of the
            // extras.
            final Map<String, String> extCopy = copyExtParams(extParams);
            report("ui_sms_send_callback", new TrackingSDK.ParamsProvider() {
                @Override
                public Map<String, String> build() {
                    Map<String, String> params = three(
                            "result", String.valueOf(result),
                            "error_message", errorMsg,
                            "event_time", String.valueOf(eventTime));
                    // page_name is set before the extras are merged, so an extra named page_name
                    // cannot replace it.
                    params.put("page_name", pageName);
                    // A null snapshot, for example from empty or all-null extras, leaves the four
                    // base keys unchanged.
                    appendExtParams(params, extCopy);
                    return params;
                }
            });
        } catch (Throwable ignored) {
            // 兜底：异常时退回无扩展参数版本
            uiSmsSendCallback(result, errorMsg, pageName, eventTime);
        }
    }

    /**
     * 获取验证码按钮点击（支持扩展参数）。
     *
     * @param check      是否选中
     * @param pageName   页面名称
     * @param eventTime  事件发生毫秒时间戳
     * @param extParams  额外参数（仅补充上报参数中尚不存在的键）
     */
    public static void uiSmsSendClick(final int check, final String pageName, final long eventTime,
                                     final Map<String, String> extParams) {
        // Same fallback pattern as the extended uiSmsSendCallback: any failure here reports the
        // event without extras.
        try {
            final Map<String, String> extCopy = copyExtParams(extParams);
            report("ui_sms_send_click", new TrackingSDK.ParamsProvider() {
                @Override
                public Map<String, String> build() {
                    Map<String, String> params = three(
                            "is_check", String.valueOf(check),
                            "page_name", pageName,
                            "event_time", String.valueOf(eventTime));
                    // Extras can add keys but cannot override is_check, page_name or event_time.
                    appendExtParams(params, extCopy);
                    return params;
                }
            });
        } catch (Throwable ignored) {
            // 兜底：异常时退回无扩展参数版本
            uiSmsSendClick(check, pageName, eventTime);
        }
    }
}
