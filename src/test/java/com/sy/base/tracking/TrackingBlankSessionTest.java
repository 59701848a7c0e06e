package com.sy.base.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sy.base.tracking.callback.InitCallback;
import com.sy.base.tracking.network.ServerUrls;
import com.taldalia.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TrackingBlankSessionTest {

    @Test
    public void successCodeWithoutSessionIdFallsBackToLocalSession() throws Exception {
        StubServer.start().add(request -> "/blank-init".equals(request.path)
                ? StubServer.Reply.json("{\"code\":1,\"data\":{}}") : null);
        ServerUrls.initUrl = StubServer.baseUrl() + "/blank-init";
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
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(1, code.get());
        assertFalse(TrackingSDK.getInstance().getSessionId().isEmpty());
    }
}
