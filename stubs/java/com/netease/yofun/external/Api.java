/* Stand-in for the channel SDK's entry point (see README) */
package com.netease.yofun.external;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plain sign-in and billing stand-in: every answer goes to the registered HubActions on the main
 * thread. Login answers with a user made from the device and package; pay is never reported as
 * paid.
 */
public class Api {
    /** The code onPay reports: the payment was not made. */
    public static final int PAY_NOT_PAID = -2;

    private static Api instance;
    private final List<HubAction> actions = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Role events received, oldest first. */
    public final List<GameEventInfo> uploadedEvents = new CopyOnWriteArrayList<>();
    private Application application;

    public static synchronized Api getInstance() {
        if (instance == null) {
            instance = new Api();
        }
        return instance;
    }

    public void applicationAttach(Application app) {
        application = app;
    }

    public void applicationCreate(Application app) {
        application = app;
    }

    public void register(HubAction action) {
        if (action != null && !actions.contains(action)) actions.add(action);
    }

    public void unregister(HubAction action) {
        actions.remove(action);
    }

    public void displayChannelLogo(Activity activity, int orientation, Runnable done) {
        handler.post(() -> {
            for (HubAction a : actions) a.onSplash();
            if (done != null) done.run();
        });
    }

    public void init(Activity activity) {
        final int code = activity == null ? 1 : 0;
        handler.post(() -> {
            for (HubAction a : actions) a.onInit(code, code == 0 ? "ok" : "no activity");
        });
    }

    public void login(Activity activity) {
        if (activity == null) {
            handler.post(() -> {
                for (HubAction a : actions) a.onLogin(1, "no activity", null);
            });
            return;
        }
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String uid = sha1(activity.getPackageName() + "|" + androidId).substring(0, 16);
        final UserInfo user = new UserInfo(uid, "player_" + uid.substring(0, 6), sha1(uid + "|token"));
        handler.post(() -> {
            for (HubAction a : actions) a.onLogin(0, "ok", user);
        });
    }

    public void logout(Activity activity) {
        handler.post(() -> {
            for (HubAction a : actions) a.onLogout(0);
        });
    }

    public void quit(Activity activity) {
        handler.post(() -> {
            for (HubAction a : actions) a.onQuit(activity != null);
        });
    }

    public void pay(Activity activity, final PayInfo payInfo) {
        handler.post(() -> {
            for (HubAction a : actions) a.onPay(PAY_NOT_PAID, "not paid (stand-in)", payInfo);
        });
    }

    public void uploadGameEventInfo(Activity activity, GameEventInfo info) {
        uploadedEvents.add(info);
    }

    private static String sha1(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
