/*
 * Lazily created singleton for the current role. roleKey starts as an empty string and roleInfo
 * stays null until something sets them.
 */
package com.android.internal;

/** 当前角色信息，roleKey 为各字段的拼接，用于判断是否变化。 */
public final class RoleStore {

    private static RoleStore instance;

    public String roleKey = "";
    public RoleInfo roleInfo;

    public static synchronized RoleStore getInstance() {
        if (instance == null) {
            instance = new RoleStore();
        }
        return instance;
    }
}
