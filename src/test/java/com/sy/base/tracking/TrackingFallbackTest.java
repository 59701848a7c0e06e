/*
 * Checks that tracking init still leaves the SDK with a session id when the stub server refuses
 * the request. The test starts StubServer and changes the key the SDK signs with through a system
 * property. It then uses initErrorCode to run init and block until one callback fires, and expects
 * onError with code 0 followed by a non-empty session id.
 */
package com.sy.base.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sy.base.tracking.callback.InitCallback;
import com.taldalia.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TrackingFallbackTest {

    @Test
    public void refusedInitFallsBackToLocalSession() throws Exception {
        StubServer.start();
        // The server keeps the key it started with; the SDK now signs with another one.
        System.setProperty("taldalia.stub.appkey", "another-key");
        assertEquals("the server's refusal code reaches the caller", 0, initErrorCode());
        assertFalse(TrackingSDK.getInstance().getSessionId().isEmpty());
    }

    /** Starts the SDK and gives the code its init callback reported as an error (-99: none). */
    static int initErrorCode() throws Exception {
        // The atomic holder and the latch let the callback, which may run on another thread, hand
        // its code back to the waiting test thread.
        final AtomicInteger code = new AtomicInteger(-99);
        final CountDownLatch done = new CountDownLatch(1);
        TrackingSDK.getInstance().init(RuntimeEnvironment.getApplication(), new InitCallback() {
            @Override
            public void onSuccess(String sessionId, String data) {
                done.countDown();
            }

            @Override
            public void onError(int errorCode, String message) {
                code.set(errorCode);
                done.countDown();
            }
        });
        // If neither callback fires within 10 seconds, this assertion fails instead of the method
        // returning -99.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return code.get();
    }
}
