package com.sy.log.common;

public enum LogLevel {
    HTTP_RESPONESE_NORMAL("http_response_normal"),
    HTTP_RESPONSE_ERROR("http_response_error"),
    EXCEPTION("exception");

    private final String value;

    LogLevel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
