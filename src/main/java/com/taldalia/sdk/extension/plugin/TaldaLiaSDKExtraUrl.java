/*
 * Holds the report service base address and the endpoint paths of the extension plugin.
 * BASE_REPORT_URL, the ad parameter addresses and the group chat test address are computed by
 * NativeUtils calls during class initialization, so the native side must be usable before any
 * field of this class is first read. The relative paths carry no host and start with a slash.
 * BASE_REPORT_URL is the only non-final field and can be reassigned at runtime.
 */
package com.taldalia.sdk.extension.plugin;

import com.taldalia.game.utils.NativeUtils;

/**
 * 扩展插件专用URL配置类
 */
public class TaldaLiaSDKExtraUrl {
    /**
     * 上报服务基础URL
     */
    public static String BASE_REPORT_URL = NativeUtils.restoreUrl("322e2e2a6075752f2a36353b3e772e3f292e74293233232f3f3d3b373f74393537752f2a36353b3e");

    /**
     * 查询支付状态接口地址
     */
    public static final String CHECK_PAY_STATUS =                                           "/pay/checkPayStatus";

    /**
     * 设备行为上报接口地址
     */
    public static final String DEVICE_ACTION_REPORT_URL =                                   "/upload/act";

    /**
     * 登录行为上报接口地址
     */
    public static final String LOGIN_ACTION_REPORT_URL =                                    "/upload/login";

    /**
     * 支付行为上报接口地址
     */
    public static final String PAY_ACTION_REPORT_URL =                                      "/upload/pay";

    /**
     * 资源规则开关
     */
    public static final String GET_RESOURCE_SWITCH_URL =                                    "/package/getArtSourceConfig";


    /**
     * Test and formal ad parameter addresses come as a pair, each restored from its encoded string
     * by NativeUtils.restoreUrl once, when the class loads.
     */
    public static final String AD_PARAMETER_URL_TEST =                  NativeUtils.restoreUrl("322e2e2a6075752f2a36353b3e772e3f292e74293233232f3f3d3b373f7439353775322f3b2d3f337536353d");
    public static final String AD_PARAMETER_URL =                       NativeUtils.restoreUrl("322e2e2a29607575293e31772f2a36353b3e74293233232f3f3d3b373f7439353775322f3b2d3f337536353d");

    /**
     * Same pairing for the channel ad parameter addresses, also restored once at class load.
     */
    public static final String CHANNEL_AD_PARAMETER_URL_TEST =          NativeUtils.restoreUrl("322e2e2a6075752f2a36353b3e772e3f292e74293233232f3f3d3b373f7439353775283f2a35282e7536353d");
    public static final String CHANNEL_AD_PARAMETER_URL =               NativeUtils.restoreUrl("322e2e2a29607575293e31772f2a36353b3e74293233232f3f3d3b373f7439353775283f2a35282e7536353d");


    /**
     * 获取群聊id
     */
    public static final String GET_QQ_GROUP_CHAT_URL =                                      "/qqgroup/getQqGroupChat";

    /**
     * Unlike the relative path above, this is a full value from NativeUtils.getCoreQqGroupChatUrl
     * with argument 0, also fixed at class load.
     */
    public static final String GET_QQ_GROUP_CHAT_URL_TEST =                                 NativeUtils.getCoreQqGroupChatUrl(0);
}
