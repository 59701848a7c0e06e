/*
 * Robolectric tests that call PerfDataTask.run() on the test thread against a local StubServer,
 * then read back the JSON it posts to collect/performance_data.gif. They also check what the task
 * does to the singletons PerformanceDataManager, NameRegistry and TagManager. setUp rewrites those
 * singletons before every test because they outlive each test. The server starts once per class
 * and keeps every request it has seen, so each test uses its own session id, and upload() finds
 * that test's post by that id. The tests poll or sleep because the upload and the clearing they
 * check are expected to finish after run() returns.
 */
package device.cpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.sy.perfermence.PerformanceDataManager;
import com.sy.perfermence.utils.NameRegistry;
import com.taldalia.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PerfDataTaskTest {

    /**
     * Shared by all tests in the class, so requests from earlier tests stay recorded here.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @Before
    public void setUp() {
        // This is the Application context; the memory-alert test swaps in an Activity.
        PerformanceDataManager.getInstance().context = RuntimeEnvironment.getApplication();
        // Sent as userId; the failure test blanks it so the server refuses the sample.
        PerformanceDataManager.getInstance().userId = "user-1";
        // Both names are expected in the payload as image_name and stack_name, and are expected to
        // be reset to "" only after a successful upload.
        NameRegistry.getInstance().imageName = "scene.png";
        NameRegistry.getInstance().relativeName = "MainScene";
        // Cleared first so each test starts with exactly the one tag "boss", which the failure
        // test counts.
        TagManager.getInstance().clearTags();
        TagManager.getInstance().tags.add("boss");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Makes at most 100 polls of 50 ms, about 5 s in all; on timeout it returns without
        // failing, and the asserts that follow report the problem.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
    }

    private static JSONObject upload(String sessionId) throws Exception {
        for (StubServer.Request request : server.requests("/")) {
            // The id is matched with its quotes, so a search for "s-ok" does not pick up a post
            // for "s-ok2"; the first match wins, and null means nothing was posted, which the
            // timeout test relies on.
            if (request.path.endsWith("collect/performance_data.gif")
                    && request.param("performance_data").contains("\"" + sessionId + "\"")) {
                return new JSONObject(request.param("performance_data"));
            }
        }
        return null;
    }

    private static PerfSession session(String id) {
        PerfSession session = new PerfSession();
        session.sessionId = id;
        session.running = true;
        return session;
    }

    private static void sample(PerfSession session) {
        // This is a live reading; the tests only check that cpuUsage is present, never its value.
        float cpu = CpuMonitor.getInstance().getAppCpuUsage();
        // From these inputs the first test expects batteryTemp 32.5, batteryPower 900, upTraffic
        // 20 and networkLatency 30, and the alert test treats 512 as the megabytes in use.
        new PerfDataTask(session, 512F, new float[]{80F, 0F, 0F, 325F, -120F, -900F}, cpu,
                new float[]{10F, 20F}, 30, null).run();
    }

    @Test
    public void sampleIsUploadedToStandInAndSuccessClearsNamesAndTags() throws Exception {
        sample(session("s-ok"));
        // An empty tag list is taken as the sign that the success path has run.
        waitFor(() -> TagManager.getInstance().tags.isEmpty());

        JSONObject sent = upload("s-ok");
        assertNotNull(sent);
        assertEquals("user-1", sent.getString("userId"));
        JSONObject perf = sent.getJSONArray("perfData").getJSONObject(0);
        assertEquals("scene.png", perf.getString("image_name"));
        assertEquals("MainScene", perf.getString("stack_name"));
        assertEquals("boss", perf.getJSONArray("tagsInfo").getString(0));
        assertEquals(32.5, perf.getJSONObject("tempInfo").getDouble("batteryTemp"), 0.001);
        assertEquals(900.0, perf.getJSONObject("batteryInfo").getDouble("batteryPower"), 0.001);
        assertEquals(20.0, perf.getJSONObject("networkInfo").getDouble("upTraffic"), 0.001);
        assertEquals(30, perf.getJSONObject("networkDelayInfo").getInt("networkLatency"));
        assertTrue(perf.getJSONObject("cpuInfo").has("cpuUsage"));
        assertEquals("", NameRegistry.getInstance().imageName);
        assertEquals("", NameRegistry.getInstance().relativeName);
    }

    @Test
    public void failedUploadKeepsNamesAndTagsForTheNextSample() throws Exception {
        // The stand-in refuses a sample without a user id (HTTP 400), so PerfUploadCallback gets onFailure.
        PerformanceDataManager.getInstance().userId = "";
        sample(session("s-fail"));
        // Here the session id is matched without quotes, only to see that the request arrived.
        waitFor(() -> server.requests("/").stream().anyMatch(r -> r.param("performance_data").contains("s-fail")));
        // Gives the failure callback time to run before the test checks that names and tags were
        // kept.
        Thread.sleep(300);
        assertEquals("scene.png", NameRegistry.getInstance().imageName);
        assertEquals(1, TagManager.getInstance().tags.size());
    }

    @Test
    public void sessionPastItsTimeoutStopsWithoutUploadAndStoppedSessionSendsNothing() throws Exception {
        PerfSession late = session("s-late");
        // Marked as not a first sample and started 61 s ago, which the test expects to be past the
        // session timeout, so the session should be stopped at once.
        late.firstSample = false;
        late.startTime = System.currentTimeMillis() - 61_000L;
        sample(late);
        assertFalse(late.running);

        PerfSession stopped = session("s-stopped");
        stopped.running = false;
        sample(stopped);
        // A stopped session is expected to leave firstSample untouched.
        assertTrue(stopped.firstSample);

        // Lets any stray upload arrive before asserting that neither session posted.
        Thread.sleep(300);
        assertNull(upload("s-late"));
        assertNull(upload("s-stopped"));
    }

    @Test
    public void memoryAlertIsReportedWhereTheDecimalSeparatorIsAComma() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PerformanceDataManager.getInstance().context = activity;
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // With the 512 MB passed by sample(), 512 / 600 gives 85.33 %.
        info.totalMem = 600L * 1024 * 1024;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        Locale locale = Locale.getDefault();
        // Under a German default locale, String.format with %.2f would write 85,33, so the
        // expected 85.33 checks that the alert value is formatted independently of the default
        // locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            sample(session("s-alert")); // 512 of 600 MB used: 85.33 %, above the 80 % threshold
        } finally {
            // Restored in finally so later tests don't run under the German locale.
            Locale.setDefault(locale);
        }
        assertTrue(ShadowLog.getLogsForTag("DataMakeTools").stream()
                .anyMatch(log -> log.msg.equals("perf alert : {\"5\":\"85.33\"}")));
    }

    @Test
    public void cpuColumnIsFoundWhenTheSortMarkGluesItToTheStateLabel() {
        String header = "PID USER PR NI VIRT RES SHR S[%CPU] %MEM TIME+ ARGS";
        String row = "4321 u0_a88 10 -10 1.9G 123M 90M S 2.0 3.3 0:12.34 com.game";
        // The header tokens put S[%CPU] at index 7, but in a row the state S and the value 2.0 are
        // separate tokens at 7 and 8, so the expected column index is 8.
        assertEquals("2.0", row.split("\\s+")[CpuMonitor.findCpuColumnIndex(header)]);
    }
}
