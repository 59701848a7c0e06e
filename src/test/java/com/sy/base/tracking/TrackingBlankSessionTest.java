/*
 * Checks that an init reply with code 1 but no session id in its data still leaves the tracking
 * SDK with a non-empty session id.
 */
package com.sy.base.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sy.base.tracking.network.ServerUrls;
import com.taldalia.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingBlankSessionTest {

    @Test
    public void successCodeWithoutSessionIdFallsBackToLocalSession() throws Exception {
        // The added route answers only /blank-init and returns null for any other path.
        StubServer.start().add(request -> "/blank-init".equals(request.path)
                ? StubServer.Reply.json("{\"code\":1,\"data\":{}}") : null);
        // Points the init URL at that route before initErrorCode runs the init.
        ServerUrls.initUrl = StubServer.baseUrl() + "/blank-init";
        assertEquals(1, TrackingFallbackTest.initErrorCode());
        assertFalse(TrackingSDK.getInstance().getSessionId().isEmpty());
    }
}
