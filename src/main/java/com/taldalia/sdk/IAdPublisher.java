package com.taldalia.sdk;

import com.taldalia.sdk.extension.plugin.listener.ResultListener;

// 广告发布者
public interface IAdPublisher extends IPlugin {
    /**
     * Plugin type code for ad publishers. Implementing classes inherit this constant; every ad
     * call is keyed by a placement id.
     */
    public final static int PLUGIN_TYPE = 8;

    /***
     * 广告加载
     * @param placementId 广告位
     * @param listener ResultListener
     */
    void loadAd(final String placementId, ResultListener listener);

    /***
     * 广告展示
     * @param placementId 广告位
     * @param listener ResultListener
     */
    void showAd(final String placementId, ResultListener listener);

    /***
     * 广告查询是否已经加载
     * @param placementId 广告位
     * @return boolean 是否已经加载
     */
    boolean ifLoaded(String placementId);

    /***
     * 广告加载并展示
     * @param placementId 广告位
     * @param listener ResultListener 回调
     */
    void loadAndShow(final String placementId, final ResultListener listener);
}
