package com.taldalia.sdk.extension.plugin.config;

/**
 * @Description 参数配置管理
 */

public class TaldaLiaExtraConfig {

    // 查询项目ID
    public static String SC_PROJECT_ID                  =   "0";
    // 查询广告渠道ID
    public static String SC_AD_CHANNEL_ID               =   "0";
    // 应用ID
    public static String SC_APP_ID                      =   "0";

    // 广告扩展参数
    public static String SC_AD_EXTENSION                =   "";

    // 设备Id
    public static String DEVICE_ID                      =   "SY";

    // 通用密钥
    public static String PRIVATE_kEY                    =   "";

}
