/*
 * Builds the parameter maps sent with log requests. createNormalMap collects shared device,
 * package, account and network fields from manager singletons. createInitMap lays those over
 * caller data and signs the result, and createReportMap builds a smaller signed map for a single
 * named event. createMonitorMap builds an unsigned monitor payload in which caller data overrides
 * the defaults. The only shared state is a cached emulator flag used by createNormalMap.
 */
package com.sy.log.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.sy.log.manager.AccountManager;
import com.sy.log.manager.ContextManager;
import com.sy.log.manager.DeviceManager;
import com.sy.log.manager.NetManager;
import com.sy.log.manager.PackagerManager;
import com.fendavel.tools.utils.util.EmulatorUtils;
import com.sy.log.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpParamsMap {


    /**
     * Holds "0" or "1" after the first createNormalMap call. It is volatile so other threads see
     * the stored value, though concurrent first calls may each run the emulator check before one
     * write lands.
     */
    private static volatile String cachedIsEmulator = null;


    /**
     * Caller data is copied first, so every fixed key put below overwrites a same-named key from
     * data. ts and client_ts come from two separate getCurrentTs calls and can differ slightly.
     */
    public static Map<String, String> createNormalMap(Context context, Map<String, String> data) {
        Map<String, String> map = new HashMap<String, String>();
        if (data != null) map.putAll(data);
        map.put("ts", String.valueOf(TimeUtils.getCurrentTs()));
        map.put("client_ts", String.valueOf(TimeUtils.getCurrentTs()));
        map.put("server_dev_str", DeviceManager.getInstance().getAndroidID(context));
        map.put("account_id", AccountManager.getInstance().getAccountId());
        map.put("app_id", PackagerManager.getInstance().getAppId());
        map.put("channel_id", PackagerManager.getInstance().getChannelId());
        map.put("sub_channel_id", PackagerManager.getInstance().getSubChannelId());
        map.put("master_id", PackagerManager.getInstance().getChannelDealerId());
        // master_name and channel_source both hold the same upper-cased dealer value.
        map.put("master_name", PackagerManager.getInstance().getChannelDealer().toUpperCase());
        map.put("app_version", PackagerManager.getInstance().getVersionName(context));
        map.put("extra_app_id", PackagerManager.getInstance().getEffectId());
        map.put("cpu_framework", DeviceManager.getInstance().getPrimaryAbi());
        map.put("game_id", PackagerManager.getInstance().getAppId());
        map.put("sdk_package_name", PackagerManager.getInstance().getPackageName(context));
        //操作系统类型：1为Android；2为IOS
        map.put("os_type", "1");
        map.put("os_version", TextUtils.isEmpty(android.os.Build.VERSION.RELEASE) ? "" : android.os.Build.VERSION.RELEASE);
        map.put("device_model", DeviceManager.getInstance().getSystemModel());
        map.put("device_brand", DeviceManager.getInstance().getManufacturer());

        map.put("channel_source", PackagerManager.getInstance().getChannelDealer().toUpperCase());
        map.put("network_type", NetManager.getNetworkTypeName(context));
        // 崩溃插件版本号（写死）
        map.put("crash_plugin_ver", "1.1.7");
        //运营商名称
        map.put("operator_name", NetManager.getCarrierName(context));
        //是否是模拟器0-不是，1-是

        if (cachedIsEmulator == null) {
            // Runs the emulator check only while the cache is empty, so later calls reuse the
            // first answer.
            cachedIsEmulator = !EmulatorUtils.isEmulator(context) ? "0" : "1";
        }

        map.put("is_emulator", cachedIsEmulator);
        //sdk版本号
        map.put("sdk_ver", "1.1.7");

        return map;
    }

    /**
     * Caller data goes in first and the common fields overwrite it, so data cannot override them.
     * The sign is computed over the finished map and added afterwards, so it does not cover
     * itself, and any key added after this line would be left out of it.
     */
    public static Map<String, String> createInitMap(Context context, Map<String, String> data) {
        Map<String, String> map = new HashMap<String, String>();
        if (data != null) map.putAll(data);
        map.putAll(createNormalMap(context,null));
        map.put("sign", SignManager.getInstance().getSign(context, map));

        return map;
    }


    /**
     * Takes no Context and uses the ContextManager one for signing. It omits the common fields
     * from createNormalMap, and sign is added last over the eight keys above.
     */
    public static Map<String, String > createReportMap(String action, String explain) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("content", "");
        map.put("game_id", PackagerManager.getInstance().getAppId());
        map.put("account_id", AccountManager.getInstance().getAccountId());
        map.put("extra_app_id",PackagerManager.getInstance().getEffectId());
        map.put("singular_name", action);
        map.put("singular_explain", explain);
        map.put("expand", "");
        map.put("duration_time", "0");

        map.put("sign", SignManager.getInstance().getSign(ContextManager.getInstance().getContext(), map));

        return map;
    }


    /**
     * Unlike createNormalMap, this runs the emulator check on every call instead of using the
     * cache.
     */
    public static Map<String, String> createMonitorMap(Context context, Map<String, String> data) {

        Map<String, String> map = new HashMap<>();
        map.put("topic_id", "YOUR_TOPIC_ID");
        // developer_app_id
        map.put("developer_app_id", PackagerManager.getInstance().getGameDeveloperAppId(context));
        // 事件模块名称
        map.put("module", "");
        //事件名称
        map.put("event_name", "");
        //事件信息
        map.put("event_message", "");
        //附加值参数
        map.put("event_value", "");

        //设备标识
        map.put("dev_str", "");
        //1、安卓， 2、是ios
        map.put("os_type", "1");

        // 设备型号
        map.put("device_model", DeviceManager.getInstance().getSystemModel());
        // 网络类型
        map.put("network_type", NetManager.getNetworkTypeName(context));
        // 游戏版本号
        map.put("app_version", PackagerManager.getInstance().getVersionName(context));
        // 操作系统版本
        map.put("os_version", TextUtils.isEmpty(android.os.Build.VERSION.RELEASE) ? "" : android.os.Build.VERSION.RELEASE);
        // SDK版本
        map.put("sdk_ver", PackagerManager.getInstance().getSdkVer(context));
        // RHSDK版本
        map.put("rhsdk_ver", "");
        //是否是模拟器0-不是，1-是
        map.put("is_emulator", !EmulatorUtils.isEmulator(context) ? "0" : "1");
        // sdk_package name
        map.put("sdk_package_name", PackagerManager.getInstance().getPackageName(context));
        // 插件版本号
        map.put("plugin_ver", "1.1.7");

        // Caller data goes in last, so it overrides any default above. This is the reverse of
        // createInitMap, and the map is returned without a sign.
        if (data != null)
            map.putAll(data);


        return map;
    }

}
