/*
 * Exercises SYRiskControl against StubServer, and also by setting RiskMonitor fields directly.
 * Before each test, reset clears the SYRiskControl and RiskMonitor singletons, the receiver
 * context and the role key, so each test starts uninitialized. initAgainstStandIn points the
 * domain at the server, calls init and polls RiskMonitor.initialized. After that, tests read the
 * request the server received through lastWith.
 */
package com.sy.check.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.android.internal.DomainConfig;
import com.android.internal.ReceiverRegistry;
import com.android.internal.ReportConfig;
import com.android.internal.ReportTask;
import com.android.internal.RoleStore;
import com.sy.check.plugin.utils.RiskMonitor;
import com.taldalia.stub.server.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SYRiskControlTest {

    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        // Clearing these statics keeps state set by one test (init flag, timer, token, registered
        // context) from leaking into the next.
        SYRiskControl.instance = null;
        RiskMonitor.instance = null;
        ReceiverRegistry.context = null;
        RoleStore.getInstance().roleKey = "";
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 polls, 50 ms apart (about 5 s); returns silently on timeout.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
    }

    static StubServer.Request lastWith(String name, String value) {
        // Walks backwards, so the newest matching request wins when several tests sent the same
        // parameter value; returns null when none matches.
        List<StubServer.Request> all = server.requests("/");
        for (int i = all.size() - 1; i >= 0; i--) {
            if (value.equals(all.get(i).params.get(name))) return all.get(i);
        }
        return null;
    }

    private RiskMonitor initAgainstStandIn(String extraId) throws InterruptedException {
        // The domain must be set before init, because init sends its request to the configured
        // init URL.
        SYRiskControl.getInstance().setDomainName(StubServer.baseUrl());
        SYRiskControl.getInstance().init(app, extraId, null);
        RiskMonitor base = RiskMonitor.getInstance();
        waitFor(() -> base.initialized);
        return base;
    }

    @Test
    public void initSendsRequestToStandInAndKeepsTokenAndReportConfig() throws Exception {
        RiskMonitor base = initAgainstStandIn("game-1");

        // setDomainName appends the trailing slash, so the base URL gains a '/'.
        assertEquals(StubServer.baseUrl() + "/", DomainConfig.getInstance().initUrl);
        StubServer.Request sent = lastWith("extra_id", "game-1");
        assertNotNull(sent);
        assertEquals(app.getPackageName(), sent.param("package_name"));
        assertTrue(base.initialized);
        assertTrue(base.enabled);
        // The token is the SHA-1 hex of the extra id, package name and sent time joined by bars,
        // for example 'game-1|<package>|<time>'.
        assertEquals(StubServer.hex("SHA-1", "game-1|" + app.getPackageName() + "|" + sent.param("time")),
                base.sessionToken);
        // Without dvstat the device id is empty, so the stand-in asks for no state check.
        assertFalse(base.reportConfig.checkState);
        assertTrue(base.reportConfig.interval > 0);
        // Init also registers the battery receiver.
        assertNotNull(ReceiverRegistry.batteryReceiver);
    }

    @Test
    public void setRoleInfoStartsReportThatReachesStandInAndUnDataAcquisitionStopsIt() throws Exception {
        RiskMonitor base = initAgainstStandIn("game-2");
        SYRiskControl control = SYRiskControl.getInstance();
        control.dataAcquisition("acq-2");
        control.setRoleInfo("role-2", "name", "s1", "server", "10", null);
        // setRoleInfo after a successful init, with the report config init obtained, creates the
        // report timer.
        assertNotNull(base.reportTimer);

        // The task the timer runs after its 5 s first delay.
        new ReportTask(base, app).run();
        StubServer.Request report = lastWith("role_id", "role-2");
        assertNotNull(report);
        assertEquals(base.sessionToken, report.param("token"));
        assertEquals("acq-2", report.param("acquisition_id"));
        // No detections were recorded, so records is the empty JSON array.
        assertEquals("[]", report.param("records"));
        assertTrue(base.acquisitionTime > 0);

        control.unDataAcquisition();
        // unDataAcquisition cancels the timer and zeroes the acquisition time that the report had
        // set.
        assertNull(base.reportTimer);
        assertEquals(0L, base.acquisitionTime);
    }

    @Test
    public void initWithAnActivityKeepsTheBatteryReceiverOnTheApplication() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        SYRiskControl.getInstance().init(activity, "game-4", null);
        // When given an Activity, init still stores the Application as the receiver context.
        assertSame(app, ReceiverRegistry.context);
    }

    @Test
    public void setDomainNameAddsHttpsOnlyWithoutSchemeAndEndsWithSlash() {
        SYRiskControl control = SYRiskControl.getInstance();
        control.setDomainName("risk.example");
        assertEquals("https://risk.example/", DomainConfig.getInstance().domain);
        control.setDomainName("http://127.0.0.1:1");
        assertEquals("http://127.0.0.1:1/", DomainConfig.getInstance().initUrl);
        control.setDomainName("");
        assertEquals("http://127.0.0.1:1/", DomainConfig.getInstance().domain);
    }

    @Test
    public void failedInitReplyLeavesCollectorUninitializedAndDropsAcquisition() throws Exception {
        SYRiskControl control = SYRiskControl.getInstance();
        // Appending /none sends init to '/none/', and the server's reply there is one that init
        // does not accept.
        control.setDomainName(StubServer.baseUrl() + "/none");
        control.init(app, "game-3", null);
        waitFor(() -> !server.requests("/none/").isEmpty());
        // The request arriving does not mean the reply has been handled, so the test allows 200 ms
        // before checking the flag.
        Thread.sleep(200);
        RiskMonitor base = RiskMonitor.getInstance();
        assertFalse(base.initialized);
        control.dataAcquisition("acq-3");
        // dataAcquisition is ignored while the collector is uninitialized, so no acquisition id is
        // kept.
        assertNull(base.acquisitionId);
    }

    @Test
    public void setRoleInfoSchedulesOnlyWithStateAndPositiveInterval() {
        SYRiskControl control = SYRiskControl.getInstance();
        // Sets the state a successful init would leave, so setRoleInfo runs without a network
        // round trip.
        control.appContext = app;
        RiskMonitor base = RiskMonitor.getInstance();
        base.initialized = true;
        base.enabled = true;
        base.sessionToken = "t";
        base.reportConfig = new ReportConfig();
        base.reportConfig.interval = 60;
        // With no registered context StateChecker reports state 0, so the check holds reporting back.
        base.reportConfig.checkState = true;
        ReceiverRegistry.context = null;
        control.setRoleInfo("r", "n", "s", "sn", "1", "");
        assertNull(base.reportTimer);

        base.reportConfig.checkState = false;
        control.setRoleInfo("r", "n", "s", "sn", "1", "");
        assertNotNull(base.reportTimer);

        base.reportConfig.interval = 0;
        control.setRoleInfo("r", "n", "s", "sn", "1", "");
        // Interval 0 does more than skip scheduling: it also clears the timer created just before,
        // leaving reportTimer null.
        assertNull(base.reportTimer);
    }
}
