package com.taldalia.sdk.extension.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taldalia.sdk.extension.plugin.listener.ResultListener;
import com.taldalia.sdk.log.TaldaLiaLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous front of TaldaLiaSDKExtraProxy: each request runs the blocking server helper on a
 * worker thread and answers on the main thread. A server reply counts as success when its "state"
 * is 1; the listener then gets its "data", otherwise the reply's "msg" (or the reply itself).
 */
public class TaldaLiaExtraPlugin {

    public static final int STATE_SUCCESS = 1;
    public static final int CODE_NETWORK_ERROR = -1;

    private static final String CACHE_FILE_NAME = "taldalia_extra_cache";

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private interface Request {
        String run();
    }

    /**
     * 查询包信息（隐私协议配置）
     */
    public static void getPackageInfo(ResultListener listener) {
        request(listener, new Request() {
            @Override
            public String run() {
                return TaldaLiaSDKExtraProxy.getPackageInfoProxy();
            }
        });
    }

    /**
     * 查询QQ群信息
     */
    public static void getQQGroupChat(ResultListener listener, final String channelID) {
        request(listener, new Request() {
            @Override
            public String run() {
                return TaldaLiaSDKExtraProxy.getQQGroupChatProxy(channelID);
            }
        });
    }

    /**
     * 查询设备评分
     */
    public static void queryDeviceScore(final String tier, ResultListener listener) {
        request(listener, new Request() {
            @Override
            public String run() {
                return TaldaLiaSDKExtraProxy.queryDeviceScoreProxy(tier);
            }
        });
    }

    /**
     * 查询资源开关
     */
    public static void checkResourcesSwitch(ResultListener listener) {
        request(listener, new Request() {
            @Override
            public String run() {
                return TaldaLiaSDKExtraProxy.checkResourcesSwitchProxy();
            }
        });
    }

    /**
     * Keeps a report that could not be sent and resends it through redialCacheProxy, up to
     * retryTimes attempts, on a worker thread. It leaves the cache once the server answers state
     * 1.
     *
     * @param data       the report as JSON, sign included
     * @param isCached   true when the data is already in the cache
     * @param dataType   1 act, 2 login, 3 pay
     * @param retryTimes attempts to make now
     */
    public static void startCaching(final Context context, final String data, boolean isCached, final int dataType, final int retryTimes) {
        if (context == null || TextUtils.isEmpty(data)) {
            return;
        }
        if (!isCached) {
            updateCache(context, dataType, data, true);
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < retryTimes; i++) {
                    String state = TaldaLiaSDKExtraProxy.redialCacheProxy(context, dataType, data);
                    if (String.valueOf(STATE_SUCCESS).equals(state)) {
                        updateCache(context, dataType, data, false);
                        return;
                    }
                }
                TaldaLiaLog.d("startCaching: type " + dataType + " stays cached");
            }
        });
    }

    private static synchronized void updateCache(Context context, int dataType, String data, boolean add) {
        try {
            SharedPreferences sp = context.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            String key = "cache_" + dataType;
            JSONArray old = new JSONArray(sp.getString(key, "[]"));
            JSONArray now = new JSONArray();
            for (int i = 0; i < old.length(); i++) {
                if (!data.equals(old.optString(i))) {
                    now.put(old.optString(i));
                }
            }
            if (add) {
                now.put(data);
            }
            sp.edit().putString(key, now.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void request(final ResultListener listener, final Request request) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    result = request.run();
                } catch (Exception e) {
                    TaldaLiaLog.e("TaldaLiaExtraPlugin request error: " + e);
                }
                final String finalResult = result;
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        answer(listener, finalResult);
                    }
                });
            }
        });
    }

    private static void answer(ResultListener listener, String result) {
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(result)) {
            listener.onFailResult(CODE_NETWORK_ERROR, "network error");
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            int state = json.optInt("state");
            if (state == STATE_SUCCESS) {
                listener.onSuccessResult(state, json.optString("data"));
            } else {
                listener.onFailResult(state, json.optString("msg", result));
            }
        } catch (Exception e) {
            listener.onFailResult(CODE_NETWORK_ERROR, result);
        }
    }
}
