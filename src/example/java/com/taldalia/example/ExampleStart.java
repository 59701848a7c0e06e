/*
 * Robolectric test that starts a local stub server and sets up the example Activity, then pumps
 * the main looper for 8 seconds so the SDK flow can finish. Next it points the risk-control plugin
 * at the stub, initializes it, sets role info and runs data acquisition for about 6.5 seconds
 * before stopping it. At the end it prints how many requests the stub received on each path,
 * sorted by path.
 */
package com.taldalia.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sy.check.plugin.SYRiskControl;
import com.taldalia.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TreeMap;

/**
 * The start: Robolectric hosts the SDK (Application from the manifest, then the example game's
 * Activity) against the back-end stand-in, and the game also calls the risk-control plug-in. Every
 * result is printed, then what reached the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

    /**
     * Idles the main looper about every 50 ms until the time runs out, so main-thread tasks get to
     * run while background threads keep working. For example, run(8000) gives roughly 160 idle
     * passes.
     */
    private static void run(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        System.out.println("[start] back-end stand-in on " + StubServer.baseUrl());
        Robolectric.buildActivity(ExampleGameActivity.class).setup();
        run(8000);

        SYRiskControl risk = SYRiskControl.getInstance();
        risk.setDomainName(StubServer.baseUrl());
        risk.init(RuntimeEnvironment.getApplication(), "example-extra", null);
        run(1500);
        risk.setRoleInfo("r100", "Hero", "1", "S1", "2", "{}");
        risk.dataAcquisition("example-game");
        run(6500);
        risk.unDataAcquisition();

        // The TreeMap sorts the paths, and merge adds one for each repeated path, e.g. three hits
        // on one path print "3 x" before that path.
        Map<String, Integer> paths = new TreeMap<>();
        for (StubServer.Request request : server.received) {
            paths.merge(request.path, 1, Integer::sum);
        }
        System.out.println("[start] requests that reached the back-end stand-in:");
        for (Map.Entry<String, Integer> entry : paths.entrySet()) {
            System.out.println("[start]   " + entry.getValue() + " x " + entry.getKey());
        }
    }
}
