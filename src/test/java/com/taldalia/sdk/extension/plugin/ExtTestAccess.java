package com.taldalia.sdk.extension.plugin;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.taldalia.sdk.EventHandler;
import com.taldalia.sdk.IEventListener;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.base.ITaldaLiaSDKListener;
import com.taldalia.sdk.extension.plugin.activity.PrivacyActivity;
import com.taldalia.sdk.plugin.TaldaLiaUser;
import com.taldalia.stub.server.StubServer;

import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Shared fixture of the extension tests: game Activity, result and event capture, waiting. */
public final class ExtTestAccess {

    /** {code, success, text} of every onExtendedFunctionInterface call. */
    public static final List<Object[]> RESULTS = new CopyOnWriteArrayList<>();
    /** {eventId, success} of every EventHandler event. */
    public static final List<Object[]> EVENTS = new CopyOnWriteArrayList<>();

    private static final ITaldaLiaSDKListener LISTENER = (ITaldaLiaSDKListener) Proxy.newProxyInstance(
            ExtTestAccess.class.getClassLoader(), new Class<?>[]{ITaldaLiaSDKListener.class},
            (proxy, method, args) -> {
                if (method.getName().equals("onExtendedFunctionInterface")) {
                    RESULTS.add(new Object[]{args[0], args[1], args[2]});
                }
                if (method.getName().equals("equals")) {
                    return proxy == args[0]; // so setUp registers it only once
                }
                return method.getReturnType() == boolean.class ? false : null;
            });
    private static boolean eventsHooked;
    private static boolean userPluginMade;

    private ExtTestAccess() {
    }

    /**
     * Starts the back-end stand-in, makes a fresh game Activity the SDK's context and, once, the
     * user plug-in through which the game calls the extended functions.
     */
    public static Activity setUp() throws Exception {
        StubServer.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        TaldaLiaSDK.getInstance().setContext(game);
        if (!userPluginMade) {
            userPluginMade = true;
            PrivacyActivity.approveCallbacked = true; // the plug-in's own consent check: the tests open the popup themselves
            TaldaLiaUser.getInstance().init();
            PrivacyActivity.approveCallbacked = false;
        }
        if (!TaldaLiaSDK.getInstance().getSDKListener().contains(LISTENER)) {
            TaldaLiaSDK.getInstance().setSDKListener(LISTENER);
        }
        if (!eventsHooked) {
            eventsHooked = true;
            EventHandler.getInstance().addListener(new IEventListener() {
                @Override
                public void onEvent(android.content.Context context, int eventId, boolean ok, String content, Object obj) {
                    EVENTS.add(new Object[]{eventId, ok});
                }
            });
        }
        RESULTS.clear();
        EVENTS.clear();
        return game;
    }

    /** Runs the main looper (advancing its clock) until the condition holds, for at most 15 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** The first result of the code, waiting for it. */
    public static Object[] result(int code) throws InterruptedException {
        waitFor(() -> find(code) != null);
        Object[] found = find(code);
        assertNotNull("no result for " + code, found);
        return found;
    }

    public static int count(int code) {
        shadowOf(Looper.getMainLooper()).idle();
        int n = 0;
        for (Object[] r : RESULTS) if ((Integer) r[0] == code) n++;
        return n;
    }

    public static boolean hasEvent(int eventId) {
        for (Object[] e : EVENTS) if ((Integer) e[0] == eventId) return true;
        return false;
    }

    private static Object[] find(int code) {
        for (Object[] r : RESULTS) if ((Integer) r[0] == code) return r;
        return null;
    }
}
