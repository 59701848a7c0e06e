package com.taldalia.game.bean;

import java.util.HashMap;

/** One game event held back until it can be reported. */
public class TrackerBean {
    private final HashMap<String, String> trackerMap;
    private final String gameJson;

    public TrackerBean(HashMap<String, String> trackerMap, String gameJson) {
        this.trackerMap = trackerMap;
        this.gameJson = gameJson;
    }

    public HashMap<String, String> getTrackerMap() {
        return trackerMap;
    }

    public String getGameJson() {
        return gameJson;
    }
}
