/*
 * AdParameter is a plain holder for the values of one ad attribution report, read through one
 * getter per field. The shown class has no constructor or setter that fills the fields, so until
 * they are filled some other way the int getters return 0 and the String getters return null. The
 * field names use underscores, and each getter keeps that spelling after its get prefix.
 */
package com.taldalia.sdk.extension.plugin.bean;

/**
 * Values of one ad attribution report, one field per key sent.
 */
public class AdParameter {

    /**
     * The first ten fields are ints, so an unset one reads as 0 rather than null, and 0 cannot be
     * told apart from a value that was really 0.
     */
    private int action_type;
    private int project_id;
    private int rh_channel;
    private int rh_sub_channel;
    private int rh_app_id;
    private int rh_channel_master_id;
    private int sdk_channel_id;
    private int sdk_app_id;
    private int sdk_ad_channel_id;
    private int network;
    /**
     * The remaining fields are Strings and stay null until filled, so callers that build report
     * text from them must allow for null.
     */
    private String package_name;
    private String imei;
    private String dev_str;
    private String oaid;
    private String android_id;
    private String mac;
    /**
     * The click and install dates are kept as text, so their format is whatever the filler put
     * there, and nothing here parses or checks it.
     */
    private String click_date;
    private String install_date;
    private String referrer;
    private String ad_director;
    private String ad_id;
    private String model;
    private String manufacturer;
    private String ad_extension;
    private String os_ver;
    private String user_name;
    private String user_id;
    private String rh_user_id;
    private String order_id;
    private String role_id;
    private String role_lev;
    private String role_vip_lev;
    private String role_name;
    private String server_id;
    private String server_name;
    /**
     * ts is also plain text, not a number, so comparing two values here compares strings.
     */
    private String ts;
    private String rh_channel_master_name;

    /**
     * Each getter returns its field unchanged, with no default or conversion.
     */
    public int getAction_type() {
        return action_type;
    }

    public int getProject_id() {
        return project_id;
    }

    public int getRh_channel() {
        return rh_channel;
    }

    public int getRh_sub_channel() {
        return rh_sub_channel;
    }

    public int getRh_app_id() {
        return rh_app_id;
    }

    public int getRh_channel_master_id() {
        return rh_channel_master_id;
    }

    public int getSdk_channel_id() {
        return sdk_channel_id;
    }

    public int getSdk_app_id() {
        return sdk_app_id;
    }

    public int getSdk_ad_channel_id() {
        return sdk_ad_channel_id;
    }

    public int getNetwork() {
        return network;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getImei() {
        return imei;
    }

    public String getDev_str() {
        return dev_str;
    }

    public String getOaid() {
        return oaid;
    }

    public String getAndroid_id() {
        return android_id;
    }

    public String getMac() {
        return mac;
    }

    public String getClick_date() {
        return click_date;
    }

    public String getInstall_date() {
        return install_date;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getAd_director() {
        return ad_director;
    }

    public String getAd_id() {
        return ad_id;
    }

    public String getModel() {
        return model;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getAd_extension() {
        return ad_extension;
    }

    public String getOs_ver() {
        return os_ver;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getRh_user_id() {
        return rh_user_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getRole_lev() {
        return role_lev;
    }

    public String getRole_vip_lev() {
        return role_vip_lev;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public String getTs() {
        return ts;
    }

    public String getRh_channel_master_name() {
        return rh_channel_master_name;
    }
}
