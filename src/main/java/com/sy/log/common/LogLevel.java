package com.sy.log.common;

/**
 * Kind of a reported request outcome; getValue is the string sent as the report's level.
 */
public enum LogLevel {
    HTTP_RESPONESE_NORMAL("1"),
    HTTP_RESPONSE_ERROR("2"),
    EXCEPTION("3");

    private final String value;

    LogLevel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
