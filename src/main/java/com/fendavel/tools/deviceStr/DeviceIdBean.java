/*
 * Gson-mapped reply of the device-id request. Fields are matched to JSON keys by name, so renaming
 * code, message, data or server_dev_str breaks the mapping.
 */
package com.fendavel.tools.deviceStr;

/** Reply of the device-id server, mapped by Gson: {"code":0,"message":"","data":{"server_dev_str":""}}. */
public class DeviceIdBean {
    private int code;
    private String message;
    private Data data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns null when the reply has no "data" key.
     */
    public Data getData() {
        return data;
    }

    public static class Data {
        private String server_dev_str;

        public String getServer_dev_str() {
            return server_dev_str;
        }
    }
}
