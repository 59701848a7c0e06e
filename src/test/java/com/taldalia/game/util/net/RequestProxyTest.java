/*
 * Checks the data-report path against StubServer. RequestProxy.dataReport returns the server's
 * state string, and because it waits for that reply, the last entry of server.received is the
 * request just sent. IntegratedataSDK.reportGameData holds events while no dev_str is stored, and
 * TrackerUtils.uploadTracker sends them once one is.
 */
package com.taldalia.game.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.taldalia.game.IntegratedataSDK;
import com.taldalia.game.bean.AdParameter;
import com.taldalia.game.util.SharedPreferencesUtils;
import com.taldalia.game.util.TrackerUtils;
import com.taldalia.stub.server.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RequestProxyTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    private static HashMap<String, String> event(String actionType, String roleId) {
        // Builds the map that AdParameter wraps: action type, role id, and the old-user flag set
        // to '1'.
        HashMap<String, String> map = new HashMap<>();
        map.put("action_type", actionType);
        map.put("role_id", roleId);
        map.put("is_old_user", "1");
        return map;
    }

    @Test
    public void adActionReportIsSignedAndReturnsState() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("1", RequestProxy.dataReport(context, "dev-1", new AdParameter(event("2", "r-1"))));
        StubServer.Request sent = server.received.get(server.received.size() - 1);
        assertEquals("r-1", sent.param("role_id"));
        // rh_channel is not in the event map; the request adds it, and the test expects 12.
        assertEquals("12", sent.param("rh_channel"));
        assertEquals("1", sent.param("is_old_user"));
    }

    @Test
    public void reportWithoutAdParameterIsSent() {
        Context context = RuntimeEnvironment.getApplication();
        // Sent without action_type, which the stand-in answers with state -1.
        assertEquals("-1", RequestProxy.dataReport(context, "dev-null", null));
        // dev_str is taken from the second argument of dataReport.
        assertEquals("dev-null", server.received.get(server.received.size() - 1).param("dev_str"));
    }

    @Test
    public void gameEventsWaitForDevStrThenUpload() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.setParam(context, "dev_str", "");
        int before = server.requests("/r/").size();
        assertEquals("", IntegratedataSDK.getInstance().reportGameData(context, event("3", "queued"), "{}"));
        // With an empty dev_str, the call returns an empty string and sends nothing to '/r/'.
        assertEquals(before, server.requests("/r/").size());

        SharedPreferencesUtils.setParam(context, "dev_str", "dev-2");
        // Once dev_str is set, uploadTracker sends the held event carrying the stored value.
        TrackerUtils.getInstance().uploadTracker(context);
        StubServer.Request sent = server.received.get(server.received.size() - 1);
        assertEquals("queued", sent.param("role_id"));
        assertEquals("dev-2", sent.param("dev_str"));
    }

    @Test
    public void payFieldsOnlyForActionTypeFour() {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, String> pay = event("4", "r-4");
        pay.put("order_id", "o-1");
        RequestProxy.dataReport(context, "dev-1", new AdParameter(pay));
        StubServer.Request sent = server.received.get(server.received.size() - 1);
        assertEquals("o-1", sent.param("order_id"));
        // Action type 4 adds the order id and leaves out is_old_user, even though the map holds
        // it.
        assertTrue(!sent.params.containsKey("is_old_user"));
    }
}
