/*
 * Produces a request signature from a map of header values, using a lazily created singleton.
 */
package com.sy.log.net;

import android.content.Context;

import com.sy.base.tracking.network.QueryBuilder;

import com.taldalia.game.utils.NativeUtils;

import java.util.Map;

public class SignManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private volatile static SignManager instance;

    private SignManager(){}

    public static SignManager getInstance() {
        if(instance == null){
            synchronized (SignManager.class){
                if(instance == null){
                    instance = new SignManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a query string from header and turns each "%2A" back into "*" before native signing,
     * so "k=%2A" is signed as "k=*". Returns an empty string if any step throws.
     */
    public String getSign(Context context,Map<String, String> header){
        String sign = "";
        try {
            String signOri = QueryBuilder.buildQuery(header);
            if(signOri.contains("%2A")){
                signOri = signOri.replace("%2A","*");
            }
            sign = NativeUtils.getSign(context,signOri,NativeUtils.restoreUrl("2a2f09083e0b0e0e3534176c310e0b11312d2b391f23351d6f63282f6b36182b1c303b2d023f11396f380d100f020d021e16111d2b102a2a6a1210360b141017"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }
}
