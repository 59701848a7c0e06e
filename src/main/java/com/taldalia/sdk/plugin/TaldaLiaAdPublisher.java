/*
 * Gives the SDK a single lazily created ad facade that forwards loading, showing and capability
 * queries to an ad plugin obtained from PluginFactory. init must run before the other methods are
 * useful: until it sets the plugin, every query returns false and every action returns without
 * calling the listener. The AD_TYPE constants are numeric ad-type codes for callers; nothing in
 * this class reads them.
 */
package com.taldalia.sdk.plugin;

import com.taldalia.sdk.IAdPublisher;
import com.taldalia.sdk.base.PluginFactory;
import com.taldalia.sdk.extension.plugin.listener.ResultListener;

public class TaldaLiaAdPublisher {

    //启动广告
    public static final int AD_TYPE_SPLASH = 1;
    //视频广告
    public static final int AD_TYPE_VIDEO = 2;
    //Feed 广告
    public static final int AD_TYPE_FEED = 3;
    //插屏广告
    public static final int AD_TYPE_INTERSTITIAL = 4;
    //Banner 广告
    public static final int AD_TYPE_BANNER = 5;
    //Draw 广告
    public static final int AD_TYPE_DRAW = 6;

    /**
     * Created on the first getInstance call and then kept; the private constructor makes this the
     * only way to get one.
     */
    private static TaldaLiaAdPublisher instance;
    /**
     * Null until init runs; each public method checks it first, so calls made before init are
     * dropped or answer false.
     */
    private IAdPublisher pluginInstance;

    private TaldaLiaAdPublisher() {
    }

    public void init() {
        // 8 为广告插件类型
        pluginInstance = (IAdPublisher) PluginFactory.getInstance().initPlugin(IAdPublisher.PLUGIN_TYPE);
    }


    public static TaldaLiaAdPublisher getInstance() {
        // The check and the assignment are not locked, so the single-instance guarantee relies on
        // the first call happening on one thread.
        if (instance == null) {
            instance = new TaldaLiaAdPublisher();
        }
        return instance;
    }

    /**
     * 判断广告渠道插件是否支持某方法
     *
     * @param methodName 方法名称
     * @return true-支持
     */
    public boolean isSupport(String methodName) {
        if (pluginInstance == null) {
            return false;
        }
        return pluginInstance.isSupportMethod(methodName);
    }

    /**
     * 加载广告
     *
     * @param pid      广告位 id
     * @param listener 结果监听
     */
    public void loadAd(String pid, ResultListener listener) {
        if (pluginInstance == null) {
            return;
        }
        pluginInstance.loadAd(pid, listener);
    }

    /**
     * 显示已经加载的广告
     *
     * @param pid      广告位 id
     * @param listener 结果监听
     */
    public void showAd(String pid, ResultListener listener) {
        if (pluginInstance == null) {
            return;
        }
        pluginInstance.showAd(pid, listener);
    }

    /**
     * 判断广告是否已经加载
     *
     * @param pid 广告位 id
     * @return true-已经加载，false-未加载
     */
    public boolean ifLoaded(String pid) {
        if (pluginInstance == null) {
            return false;
        }
        return pluginInstance.ifLoaded(pid);
    }

    /**
     * 加载并显示广告
     */
    public void loadAndShow(String pidJsonObjString, ResultListener listener) {
        if (pluginInstance == null) {
            return;
        }
        // The call is forwarded only when the plugin reports support for a method named exactly
        // "loadAndShow"; otherwise it ends silently and the listener gets no callback.
        if (isSupport("loadAndShow")) {
            pluginInstance.loadAndShow(pidJsonObjString, listener);
        }
    }

}
