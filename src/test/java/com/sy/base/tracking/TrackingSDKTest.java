/*
 * Runs the tracking SDK against one StubServer shared by the whole class and reads back what
 * reached it. Each test inits the singleton, then polls the server's received list through
 * reported and waitFor, because events leave on other threads. The list is never cleared, so it
 * also holds requests from earlier tests in the class.
 */
package com.sy.base.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sy.base.tracking.callback.InitCallback;
import com.sy.base.tracking.callback.ReportCallback;
import com.taldalia.stub.server.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TrackingSDKTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    /** Reports of an event that reached the stand-in. */
    static List<StubServer.Request> reported(String eventName) {
        // Keeps the order of received, so get(0) is the earliest matching request; requests
        // without an event_name param never match.
        List<StubServer.Request> out = new java.util.ArrayList<>();
        for (StubServer.Request request : server.received) {
            if (eventName.equals(request.params.get("event_name"))) out.add(request);
        }
        return out;
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times, 100 ms apart (about 10 s), and returns quietly on timeout,
        // which leaves the failure to the next assertion.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(100);
    }

    @Test
    public void initGetsSessionThenQueuedAndTypedEventsAreSentSigned() throws Exception {
        // Logged before init, so it can reach the server carrying init's session id only if the
        // SDK holds it until init delivers one.
        TrackingEvent.appLaunch(System.currentTimeMillis());

        final AtomicReference<String> session = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        TrackingSDK.getInstance().init(RuntimeEnvironment.getApplication(), new InitCallback() {
            @Override
            public void onSuccess(String sessionId, String data) {
                session.set(sessionId);
                done.countDown();
            }

            @Override
            public void onError(int code, String message) {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // A failed init also counts the latch down, so a missing session shows up here as an
        // exception on the null value rather than as a latch timeout.
        assertEquals(40, session.get().length());
        assertEquals(session.get(), TrackingSDK.getInstance().getSessionId());

        waitFor(() -> !reported("app_launch").isEmpty());
        StubServer.Request queued = reported("app_launch").get(0);
        // The app_launch queued before init must carry the session that init obtained.
        assertEquals(session.get(), queued.param("rh_session_id"));

        final AtomicReference<Boolean> accepted = new AtomicReference<>();
        final CountDownLatch sent = new CountDownLatch(1);
        TrackingSDK.getInstance().report("custom_event", Collections.singletonMap("level", "7"), new ReportCallback() {
            @Override
            public void onSuccess() {
                accepted.set(true);
                sent.countDown();
            }

            @Override
            public void onError(int code, String message) {
                accepted.set(false);
                sent.countDown();
            }
        });
        assertTrue(sent.await(10, TimeUnit.SECONDS));
        assertTrue("the server accepts the signature", accepted.get());
        assertTrue(reported("custom_event").get(0).param("ext_report").contains("\"level\":\"7\""));
    }

    @Test
    public void sameEventWithinOneSecondIsDroppedAndInputClicksAreCapped() throws Exception {
        TrackingSDK sdk = TrackingSDK.getInstance();
        final CountDownLatch ready = new CountDownLatch(1);
        sdk.init(RuntimeEnvironment.getApplication(), new InitCallback() {
            @Override
            public void onSuccess(String sessionId, String data) {
                ready.countDown();
            }

            @Override
            public void onError(int code, String message) {
                ready.countDown();
            }
        });
        // Waits until a session id exists, so the reports below are sent at once rather than held
        // the way app_launch was before init.
        waitFor(() -> sdk.getSessionId() != null && !sdk.getSessionId().isEmpty());
        // Two identical reports in the same instant: only the first should reach the server,
        // because a repeat of an event within one second is dropped. A null params map and a null
        // callback are both accepted.
        sdk.report("throttled_event", (java.util.Map<String, String>) null, null);
        sdk.report("throttled_event", (java.util.Map<String, String>) null, null);
        for (int i = 0; i < 60; i++) {
            TrackingEvent.uiInputClick("login", "phone", System.currentTimeMillis());
        }
        // Waits for the 50-click cap, then sleeps 500 ms, so any clicks past the cap or a second
        // throttled_event have time to arrive before the counts are checked.
        waitFor(() -> reported("ui_input_click").size() >= 50);
        Thread.sleep(500);
        assertEquals(1, reported("throttled_event").size());
        assertEquals(50, reported("ui_input_click").size());
    }

    @Test
    public void authResponsesSendTheResultUnderResult() throws Exception {
        // A null callback is accepted, so the test waits on the session id instead.
        TrackingSDK.getInstance().init(RuntimeEnvironment.getApplication(), null);
        waitFor(() -> !TrackingSDK.getInstance().getSessionId().isEmpty());
        TrackingEvent.fusionAuthResponse(1, 200, "ok", 5L, 1L);
        // Pauses past the one-second window, so the second fusion_auth_response is not dropped as
        // a repeat of the first.
        Thread.sleep(1100);
        // The four-argument form carries a string error code and no HTTP status, while the
        // five-argument form above carries status 200; the variable names five and four refer to
        // these argument counts.
        TrackingEvent.fusionAuthResponse(0, "E7", 5L, 2L);
        waitFor(() -> reported("fusion_auth_response").size() >= 2);
        String five = reported("fusion_auth_response").get(0).param("ext_report");
        String four = reported("fusion_auth_response").get(1).param("ext_report");
        assertTrue(five, five.contains("\"result\":\"1\"") && five.contains("\"http_status\":\"200\""));
        assertTrue(four, four.contains("\"result\":\"0\"") && !four.contains("http_status"));
    }
}
