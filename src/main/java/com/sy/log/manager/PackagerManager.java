package com.sy.log.manager;

import android.content.Context;

import com.taldalia.sdk.SDKParams;
import com.taldalia.sdk.TaldaLiaSDK;

/** Package and channel identity for log records, read from the host SDK's channel settings. */
public class PackagerManager {
    private static volatile PackagerManager instance;
    private volatile String effectId = "";

    private PackagerManager() {
    }

    public static PackagerManager getInstance() {
        if (instance == null) {
            synchronized (PackagerManager.class) {
                if (instance == null) {
                    instance = new PackagerManager();
                }
            }
        }
        return instance;
    }

    public String getEffectId() {
        return effectId;
    }

    public void setEffectId(String effectId) {
        this.effectId = effectId;
    }

    public String getAppId() {
        return String.valueOf(TaldaLiaSDK.getInstance().getAppID());
    }

    public String getChannelId() {
        return String.valueOf(TaldaLiaSDK.getInstance().getCurrChannelId());
    }

    public String getSubChannelId() {
        return String.valueOf(TaldaLiaSDK.getInstance().getSubChannelId());
    }

    public String getChannelDealerId() {
        return channelValue("TALDALIA_CHANNEL_DEALER_ID");
    }

    public String getChannelDealer() {
        return TaldaLiaSDK.getInstance().getChannelDealer();
    }

    public String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public String getGameDeveloperAppId(Context context) {
        return channelValue("EFFECT_PROJECT_ID");
    }

    public String getSdkVer(Context context) {
        return channelValue("CHANNEL_SDK_VERSION_NAME");
    }

    public boolean isPermissionClosed() {
        Context context = ContextManager.getInstance().getContext();
        return context != null && TaldaLiaSDK.getInstance().isPermissionClosed(context);
    }

    private String channelValue(String key) {
        SDKParams params = TaldaLiaSDK.getInstance().getChannelInfo();
        return params != null && params.contains(key) ? params.getString(key) : "";
    }
}
