/*
 * Reads SDK configuration from properties files in assets, turned into trimmed string maps, and
 * from a JSON file inside the installed APK, whose text is held in a static cache. The channel and
 * game maps load lazily under double-checked locking, one lock each. They reload whenever they are
 * null or empty, so an unreadable asset is retried on every call. getAppKey prefers the game map's
 * key, falls back to LlSy.getTaldaLiaAppKey(), and passes the key it finds through
 * NativeUtils.ofxhfuLfj.
 */
package com.sy.base.tracking.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.taldalia.game.utils.LlSy;
import com.taldalia.game.utils.NativeUtils;

import org.json.JSONObject;

/**
 * 配置读取工具类：读取 assets 中的 properties 文件，以及 APK 内的 JSON 配置。
 */
public final class ConfigLoader {

    /**
     * An empty string here records a failed read or a missing entry and is kept, so the APK is not
     * scanned again.
     */
    public static volatile String cachedConfig;

    /**
     * 读取 assets 中的 properties 文件，键值均去除首尾空白，重复键保留首个值。
     * 失败时返回 null。
     */
    public static HashMap loadAssetProperties(Context context, String filename) {
        if (context == null || TextUtils.isEmpty(filename)) return null;
        try {
            Properties props = new Properties();
            InputStreamReader reader = new InputStreamReader(context.getAssets().open(filename), "UTF-8");
            try {
                props.load(reader);
            } finally {
                reader.close();
            }
            HashMap result = new HashMap();
            // Iteration follows the Properties hash table, not file order, so that order decides
            // which of two keys that are equal after trim is kept.
            for (Map.Entry<Object, Object> entry : props.entrySet()) {
                String key = entry.getKey().toString().trim();
                String value = entry.getValue().toString().trim();
                if (!result.containsKey(key)) {
                    result.put(key, value);
                }
            }
            return result;
        } catch (Exception e) {
        }
        // Any failure, a missing asset included, yields null, which the lazy loaders below treat
        // as not yet loaded.
        return null;
    }

    /**
     * 从 APK 内的 META-INF/LeLanADConfig.json 读取 key 对应的值（文件内容会被缓存），
     * 读取失败或不存在时返回空字符串。
     */
    public static String readApkConfig(Context context, String key) {
        String json;
        if (cachedConfig != null) {
            json = cachedConfig;
        } else {
            // Despite its name, sourceDir holds the JSON text; it stays null only when there is no
            // APK path, which skips caching so a later call retries.
            String sourceDir = null;
            ZipFile zipFile = null;
            // context must be non-null, because it is dereferenced outside the try.
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo != null
                    && !TextUtils.isEmpty(applicationInfo.sourceDir)) {
                try {
                    zipFile = new ZipFile(applicationInfo.sourceDir);
                    Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
                    String result = "";
                    while (enumeration.hasMoreElements()) {
                        ZipEntry entry = enumeration.nextElement();
                        if ("META-INF/LeLanADConfig.json".equals(entry.getName())) {
                            BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(zipFile.getInputStream(entry), "utf-8"));
                            StringBuilder sb = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                // readLine drops line breaks, so the lines are joined directly;
                                // the JSON still parses because newlines between tokens are only
                                // whitespace.
                                sb.append(line);
                            }
                            reader.close();
                            result = sb.toString();
                            break;
                        }
                    }
                    sourceDir = result;
                } catch (Throwable th) {
                    // A failed read caches an empty string, as does an absent entry, so later
                    // calls return empty without retrying.
                    sourceDir = "";
                } finally {
                    if (zipFile != null) {
                        try {
                            zipFile.close();
                        } catch (Throwable th2) {
                        }
                    }
                }
            }
            if (sourceDir != null) {
                cachedConfig = sourceDir;
                json = cachedConfig;
            } else {
                json = "";
            }
        }
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        try {
            // The cached text is parsed again on every call; optString yields an empty string for
            // a missing key.
            return new JSONObject(json).optString(key);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * volatile so that the unlocked first check sees a map published by another thread.
     */
    public static volatile HashMap channelConfig;
    public static final Object channelLock = new Object();
    public static volatile HashMap gameConfig;
    public static final Object gameLock = new Object();

    public static Map<String, String> loadChannelConfig(Context context) {
        if (channelConfig == null || channelConfig.isEmpty()) {
            synchronized (channelLock) {
                if (channelConfig == null || channelConfig.isEmpty()) {
                    // Stores null when the asset is unreadable; the caller then gets null.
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
            // Example: TALDALIA_APPKEY=abc gives ofxhfuLfj(context, "abc"); a missing or empty
            // value tries the LlSy key instead, and if that is also empty the method returns an
            // empty string.
            if(  outkey == null || TextUtils.isEmpty(outkey)){
                cachedKey = LlSy.getTaldaLiaAppKey();
                if(cachedKey != null && !TextUtils.isEmpty(cachedKey)){
                    return  NativeUtils.ofxhfuLfj(context,cachedKey);
                }
            }else{
                return NativeUtils.ofxhfuLfj(context, config.get("TALDALIA_APPKEY"));
            }
        }catch (Throwable e){
            // Any Throwable, a failed cast above included, is logged and ends in an empty string.
            TrackingLog.logInfo("4...."+ e.toString());
        }
        return "";
    }
}
