/*
 * Buffers tracking events in memory and sends them later. addTracker wraps each map and its game
 * JSON in a TrackerBean on the singleton's list, and uploadTracker passes every buffered entry, in
 * insertion order, to IntegratedataSDK.reportGameData.
 */
package com.taldalia.game.util;

import android.content.Context;

import com.taldalia.game.IntegratedataSDK;
import com.taldalia.game.bean.TrackerBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrackerUtils {
    private static TrackerUtils trackerUtils;
    private List<TrackerBean> trackerBeans;

    private TrackerUtils() {
        trackerBeans = new ArrayList<>();
    }

    public static TrackerUtils getInstance() {
        if (trackerUtils == null) {
            synchronized (TrackerUtils.class) {
                if (trackerUtils == null) {
                    trackerUtils = new TrackerUtils();
                }
            }
        }
        return trackerUtils;
    }

    /**
     * A null map is dropped. If building the TrackerBean throws, the exception is swallowed and
     * nothing is added.
     */
    public void addTracker(HashMap<String, String> trackerMap, String gameJson) {
        if (trackerMap == null){
            return;
        }
        try {
            if (trackerBeans.size() == 0){
                trackerBeans = new ArrayList<>();
            }
            TrackerBean trackerBean = new TrackerBean(trackerMap, gameJson);
            trackerBeans.add(trackerBean);
        }catch (Exception e){

        }
    }

    /**
     * Uploading leaves the list as it was, so a later call sends the same entries again. Any
     * exception ends the loop silently and skips the remaining entries for this call.
     */
    public void uploadTracker(Context context) {
        try {
            if (trackerBeans != null && trackerBeans.size() > 0) {
                for (int i = 0; i < trackerBeans.size(); i++) {
                    if (trackerBeans.get(i).getTrackerMap() != null) {
                        IntegratedataSDK.getInstance().reportGameData(context, trackerBeans.get(i).getTrackerMap(), trackerBeans.get(i).getGameJson());
                    }
                }
            }
        }catch (Exception e){
        }
    }

}
