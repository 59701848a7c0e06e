package com.sy.base.tracking.network;

import android.content.Context;
import android.text.TextUtils;

import com.taldalia.game.utils.LlSy;
import com.taldalia.game.utils.NativeUtils;

import java.util.HashMap;
import java.util.Map;

public class ConfigLoader2 {

    /**
     * These are raw maps loaded from asset properties files and should be read through the load
     * methods.
     */
    public static volatile HashMap channelConfig;
    public static final Object channelLock = new Object();
    public static volatile HashMap gameConfig;
    public static final Object gameLock = new Object();

    public static Map<String, String> loadChannelConfig(Context context) {
        // Double-checked under its own lock. An empty result counts as not loaded, so a missing or
        // empty file is read again on every call.
        if (channelConfig == null || channelConfig.isEmpty()) {
            synchronized (channelLock) {
                if (channelConfig == null || channelConfig.isEmpty()) {
                    channelConfig = ConfigLoader.loadAssetProperties(context, "taldalia_channel_config.properties");
                }
            }
        }
        return channelConfig;
    }

    public static Map<String, String> loadGameConfig(Context context) {
        if (gameConfig == null || gameConfig.isEmpty()) {
            synchronized (gameLock) {
                if (gameConfig == null || gameConfig.isEmpty()) {
                    gameConfig = ConfigLoader.loadAssetProperties(context, "taldalia_game_config.properties");
                }
            }
        }
        return gameConfig;
    }

    /**
     * Returns the processed app key from the game config, or else from LlSy.getTaldaLiaAppKey().
     * Returns "" when neither has a key or anything throws.
     */
    public static String getAppKey(Context context) {
        String outkey = "";
        String cachedKey = "";
        try {
            HashMap<String, String>  config  = new HashMap<>();
            if (gameConfig == null || gameConfig.isEmpty()) {
                synchronized (gameLock) {
                    if (gameConfig == null || gameConfig.isEmpty()) {
                        gameConfig = ConfigLoader.loadAssetProperties(context, "taldalia_game_config.properties");
                    }
                }
            }
            if(gameConfig != null){
                config = (HashMap<String,String>)loadGameConfig(context);
                outkey = config.get("TALDALIA_APPKEY");
            }
            // An empty config value falls back to the cached key.
            if(  outkey == null || TextUtils.isEmpty(outkey)){
                cachedKey = LlSy.getTaldaLiaAppKey();
                if(cachedKey != null && !TextUtils.isEmpty(cachedKey)){
                    return  NativeUtils.ofxhfuLfj(context,cachedKey);
                }
            }else{
                return NativeUtils.ofxhfuLfj(context, config.get("TALDALIA_APPKEY"));
            }
        }catch (Throwable e){
            // Throwable is caught so that a failure in either lookup yields "" instead of
            // propagating.
            TrackingLog.logInfo("4...."+ e.toString());
        }
        return "";
    }
}
