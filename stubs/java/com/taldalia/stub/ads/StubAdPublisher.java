/*
 * Stand-in for the ad publisher plug-in (plug-in type 8, see README): an ad service is not rebuilt.
 * A placement counts as loaded once loadAd has run for it; showing uses the load up. Nothing is
 * shown and no network is asked.
 */
package com.taldalia.stub.ads;

import com.taldalia.sdk.IAdPublisher;
import com.taldalia.sdk.extension.plugin.listener.ResultListener;

import java.util.HashSet;
import java.util.Set;

public class StubAdPublisher implements IAdPublisher {

    private final Set<String> loaded = new HashSet<>();

    @Override
    public boolean isSupportMethod(String methodName) {
        return "loadAd".equals(methodName) || "showAd".equals(methodName)
                || "ifLoaded".equals(methodName) || "loadAndShow".equals(methodName);
    }

    @Override
    public synchronized void loadAd(String placementId, ResultListener listener) {
        if (placementId == null || placementId.isEmpty()) {
            listener.onFailResult(-1, "empty placement");
            return;
        }
        loaded.add(placementId);
        listener.onSuccessResult(0, placementId + " loaded");
    }

    @Override
    public synchronized void showAd(String placementId, ResultListener listener) {
        if (!loaded.remove(placementId)) {
            listener.onFailResult(-2, placementId + " not loaded");
            return;
        }
        listener.onSuccessResult(0, placementId + " shown");
    }

    @Override
    public synchronized boolean ifLoaded(String placementId) {
        return loaded.contains(placementId);
    }

    @Override
    public void loadAndShow(String placementId, final ResultListener listener) {
        loadAd(placementId, new ResultListener() {
            @Override
            public void onSuccessResult(int code, String msg) {
                showAd(placementId, listener);
            }

            @Override
            public void onFailResult(int code, String msg) {
                listener.onFailResult(code, msg);
            }
        });
    }
}
