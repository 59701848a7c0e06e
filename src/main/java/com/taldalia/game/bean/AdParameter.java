/*
 * The map is held as given, not copied, so later changes to it show in the text getters.
 * action_type is parsed only once, here.
 */
package com.taldalia.game.bean;

import java.util.Map;

/**
 * The fields of one ad action report, read from a game event map under the report's own field
 * names. action_type is 0 when missing or not a number; a missing text field is "".
 */
public class AdParameter {
    private final Map<String, String> values;
    private final int action_type;

    public AdParameter(Map<String, String> values) {
        this.values = values;
        int type = 0;
        try {
            // "3" gives 3. A missing key reads as "", and "" or "3.0" throw NumberFormatException,
            // so action_type stays 0.
            type = Integer.parseInt(get("action_type"));
        } catch (NumberFormatException e) {
        }
        this.action_type = type;
    }

    private String get(String key) {
        // A null map behaves like an empty one, so every text getter returns "".
        String value = values == null ? null : values.get(key);
        return value == null ? "" : value;
    }

    public int getAction_type() { return action_type; }
    public String getUpload_platform() { return get("upload_platform"); }
    public String getClick_date() { return get("click_date"); }
    public String getInstall_date() { return get("install_date"); }
    public String getReferrer() { return get("referrer"); }
    public String getUser_name() { return get("user_name"); }
    public String getUser_id() { return get("user_id"); }
    public String getRh_user_id() { return get("rh_user_id"); }
    public String getRh_user_name() { return get("rh_user_name"); }
    public String getRole_id() { return get("role_id"); }
    public String getRole_lev() { return get("role_lev"); }
    public String getRole_vip_lev() { return get("role_vip_lev"); }
    public String getRole_name() { return get("role_name"); }
    public String getServer_id() { return get("server_id"); }
    public String getServer_name() { return get("server_name"); }
    public String getExt() { return get("ext"); }
    public String getAmount() { return get("amount"); }
    public String getProduct_amount() { return get("product_amount"); }
    public String getOrder_id() { return get("order_id"); }
    public String getIsOldUser() { return get("is_old_user"); }
}
