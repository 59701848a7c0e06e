/*
 * Immutable snapshot of six role strings, stored exactly as passed, nulls included. ReportTask
 * copies each field into the report under its own key.
 */
package com.android.internal;

/** 角色信息。 */
public final class RoleInfo {
    public final String roleId;
    public final String roleName;
    public final String serverId;
    public final String serverName;
    public final String roleLevel;
    public final String extend;

    public RoleInfo(String roleId, String roleName, String serverId, String serverName,
                    String roleLevel, String extend) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleLevel = roleLevel;
        this.extend = extend;
    }
}
