/* Stand-in for the channel SDK's role event types (see README) */
package com.netease.yofun.external;

public enum GameEventType {
    ROLE_CREATE_SUCCESS,
    ROLE_UPGRADE,
    LOGIN_SUCCESS
}
