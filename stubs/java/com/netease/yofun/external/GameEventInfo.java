/* Stand-in for the channel SDK's role event (see README) */
package com.netease.yofun.external;

public class GameEventInfo {
    public final GameEventType eventType;
    public final String roleId;
    public final String roleName;
    public final long roleLevel;
    public final String serverId;
    public final String serverName;
    public final String roleType;
    public final String partyName;
    public final long powerNum;
    public final long gameVipLevel;
    public final long gameMoney;

    private GameEventInfo(GameEventInfoBuilder b) {
        eventType = b.eventType;
        roleId = b.roleId;
        roleName = b.roleName;
        roleLevel = b.roleLevel;
        serverId = b.serverId;
        serverName = b.serverName;
        roleType = b.roleType;
        partyName = b.partyName;
        powerNum = b.powerNum;
        gameVipLevel = b.gameVipLevel;
        gameMoney = b.gameMoney;
    }

    public static class GameEventInfoBuilder {
        private GameEventType eventType;
        private String roleId;
        private String roleName;
        private long roleLevel;
        private String serverId;
        private String serverName;
        private String roleType;
        private String partyName;
        private long powerNum;
        private long gameVipLevel;
        private long gameMoney;

        public GameEventInfoBuilder eventType(GameEventType v) { eventType = v; return this; }
        public GameEventInfoBuilder roleId(String v) { roleId = v; return this; }
        public GameEventInfoBuilder roleName(String v) { roleName = v; return this; }
        public GameEventInfoBuilder roleLevel(long v) { roleLevel = v; return this; }
        public GameEventInfoBuilder serverId(String v) { serverId = v; return this; }
        public GameEventInfoBuilder serverName(String v) { serverName = v; return this; }
        public GameEventInfoBuilder roleType(String v) { roleType = v; return this; }
        public GameEventInfoBuilder partyName(String v) { partyName = v; return this; }
        public GameEventInfoBuilder powerNum(long v) { powerNum = v; return this; }
        public GameEventInfoBuilder gameVipLevel(long v) { gameVipLevel = v; return this; }
        public GameEventInfoBuilder gameMoney(long v) { gameMoney = v; return this; }

        public GameEventInfo build() {
            return new GameEventInfo(this);
        }
    }
}
