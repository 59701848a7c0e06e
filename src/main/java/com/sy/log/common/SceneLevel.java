package com.sy.log.common;

/** Report scenario; the value is the name the log server files the record under. */
public enum SceneLevel {
    INIT("初始化"),
    CHANNELLOGIN("渠道登录"),
    RHLOGIN("融合登录"),
    PAY("支付"),
    UPLOAD("上报"),
    CONFIGURATION("配置");

    private final String value;

    SceneLevel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
