/*
 * Runs SyLogManager against StubServer and finds uploaded reports by their error_message among
 * requests to '/r/'. initDev starts the manager in the DEV environment and polls InitManager until
 * it reports inited. Tests then call reportLog and wait for the report to arrive, checking both
 * what is sent and what is filtered out.
 */
package com.sy.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sy.log.common.EnvironmentNum;
import com.sy.log.common.LogLevel;
import com.sy.log.manager.InitManager;
import com.sy.log.manager.PackagerManager;
import com.taldalia.stub.server.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SyLogManagerTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 polls, 50 ms apart (about 5 s), returning quietly on timeout.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
    }

    private static StubServer.Request report(String message) {
        for (StubServer.Request request : server.requests("/r/")) {
            // The first match wins; returns null when no report carries that message, which the
            // filter test relies on.
            if (message.equals(request.params.get("error_message"))) return request;
        }
        return null;
    }

    private static void initDev() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        SyLogManager.getInstance().init(app, EnvironmentNum.DEV);
        waitFor(() -> InitManager.getInstance().getIsInited());
    }

    @Test
    public void initThenExceptionLogReachesStandInSigned() throws Exception {
        initDev();
        assertTrue(InitManager.getInstance().getIsInited());
        // The DEV environment leaves effect id '1'; the production environment in the next test
        // gives '76'.
        assertEquals("1", PackagerManager.getInstance().getEffectId());

        // As TaldaLiaPlugins reports a failed tracking init: a plain (non-JSON) message goes out as is.
        SyLogManager.getInstance().reportLog(null, LogLevel.EXCEPTION, "tracking_init", "",
                "-7", "tracking init failed", "{\"reqMethod\":\"POST\",\"source\":\"tracking_init\"}");
        waitFor(() -> report("tracking init failed") != null);
        StubServer.Request sent = report("tracking init failed");
        assertNotNull(sent);
        // error_code comes from the fifth argument, req_url from the third, and log_level from the
        // enum's value; the sign must not be empty.
        assertEquals("-7", sent.param("error_code"));
        assertEquals("tracking_init", sent.param("req_url"));
        assertEquals(LogLevel.EXCEPTION.getValue(), sent.param("log_level"));
        assertFalse(sent.param("sign").isEmpty());
    }

    @Test
    public void reportsWhileInitingAreQueuedAndSentOnceInited() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyLogManager.getInstance().init(app, EnvironmentNum.DOMESTIC_PRODUCE);
        // startInit has set INITING before returning; the reply comes on a pool thread.
        SyLogManager.getInstance().reportLog(null, LogLevel.EXCEPTION, "u", "", "9", "queued report", "");
        waitFor(() -> report("queued report") != null);
        assertNotNull(report("queued report"));
        assertEquals("76", PackagerManager.getInstance().getEffectId());
    }

    @Test
    public void jsonCodesZeroOneAndUnlistedAndNormalGifRepliesAreNotReported() throws Exception {
        initDev();
        SyLogManager log = SyLogManager.getInstance();
        // None of these three should be uploaded: JSON code 1, a code that is not listed, and a
        // normal-level reply for a .gif URL.
        log.reportLog(null, LogLevel.HTTP_RESPONSE_ERROR, "u", "", "", "{\"code\":1,\"m\":\"one\"}", "");
        log.reportLog(null, LogLevel.HTTP_RESPONSE_ERROR, "u", "", "", "{\"code\":777,\"m\":\"unlisted\"}", "");
        log.reportLog(null, LogLevel.HTTP_RESPONESE_NORMAL, "http://h/a.gif", "", "", "gif reply", "");
        // A listed code is reported, with the code taken from the JSON.
        log.reportLog(null, LogLevel.HTTP_RESPONSE_ERROR, "u", "", "", "{\"code\":1001,\"m\":\"listed\"}", "");
        waitFor(() -> report("{\"code\":1001,\"m\":\"listed\"}") != null);
        // Reports go out asynchronously, so after the last one arrives the test waits 300 ms more,
        // giving the earlier three time to show up if they were going to be sent.
        Thread.sleep(300);
        assertEquals("1001", report("{\"code\":1001,\"m\":\"listed\"}").param("error_code"));
        assertNull(report("{\"code\":1,\"m\":\"one\"}"));
        assertNull(report("{\"code\":777,\"m\":\"unlisted\"}"));
        assertNull(report("gif reply"));
    }
}
