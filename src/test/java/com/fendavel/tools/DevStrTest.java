/*
 * Robolectric tests of the device-string flow against a local stub server. The first test starts
 * the request with the SDK's context and pumps the main looper until the listener reports. It then
 * checks that the value given to the listener, the value saved in preferences and the value read
 * back all equal a SHA-1 that the test recomputes from the fields the stub received. The second
 * test feeds raw reply texts to the parser to check refused, unparsable, empty and valid replies.
 */
package com.fendavel.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fendavel.tools.deviceStr.DeviceIdBean;
import com.fendavel.tools.deviceStr.IDevStrListener;
import com.fendavel.tools.utils.net.AsynchronousOperationUtils;
import com.taldalia.game.util.SharedPreferencesUtils;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DevStrTest {

    /**
     * Shared by both tests and started once for the class.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @Test
    public void serverDevStrReachesListenerPrefsAndTheValueGivenToNative() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TaldaLiaSDK.getInstance().setContext(activity);
        // Slot 0 gets the success value and slot 1 the failure code and message; the array lets
        // the anonymous listener write results out.
        final String[] result = new String[2];
        // As TaldaLiaPlugins does on the 991004 event.
        ApplicationInformationUtils.getInstance().initServerDevStr(TaldaLiaSDK.getInstance().getContext(), new IDevStrListener() {
            @Override
            public void onSuccess(String s) {
                result[0] = s;
            }

            @Override
            public void onFailed(int i, String s) {
                result[1] = i + ":" + s;
            }
        });
        // Polls up to 200 times at 50 ms, about 10 seconds, and idles the main looper each time so
        // that callbacks posted to it run.
        for (int i = 0; i < 200 && result[0] == null && result[1] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked first, so a failed request shows its code and message rather than a later
        // mismatch.
        assertNull(result[1]);
        StubServer.Request sent = server.requests("/core/getDeviceIdUrl/").get(0);
        // The expected value is the hex SHA-1 of android_id, serial_id, device_type and app_id,
        // joined by '|' in that order, as the stub recorded them.
        String expected = StubServer.hex("SHA-1", sent.param("android_id") + "|" + sent.param("serial_id")
                + "|" + sent.param("device_type") + "|" + sent.param("app_id"));
        assertEquals(expected, result[0]);
        assertEquals("sdk", sent.param("source_mod"));
        assertTrue(sent.params.containsKey("isRoot"));
        // Saved before the listener runs; TaldaLiaPlugins passes getDevStr to NativeUtils.setNativeDeviceId.
        assertEquals(expected, SharedPreferencesUtils.getParam(activity, "dev_str", ""));
        assertEquals(expected, ApplicationInformationUtils.getInstance().getDevStr(activity));
    }

    @Test
    public void refusedOrUnreadableRepliesAreNoDeviceId() throws Exception {
        // A non-zero code with no data still parses into a bean carrying the code and message.
        DeviceIdBean refused = (DeviceIdBean) AsynchronousOperationUtils.parseDevStrReply("{\"code\":1002,\"msg\":\"device fields missing\"}");
        assertEquals(1002, refused.getCode());
        assertEquals("device fields missing", refused.getMessage());
        assertNull(refused.getData());
        // Unparsable text gives an empty JSONObject (getDevStr's cast then ends in onFailed).
        assertTrue(AsynchronousOperationUtils.parseDevStrReply("not json") instanceof JSONObject);
        // Empty text gives null rather than an empty object.
        assertNull(AsynchronousOperationUtils.parseDevStrReply(""));
        assertNotNull(AsynchronousOperationUtils.parseDevStrReply("{\"code\":0,\"data\":{\"server_dev_str\":\"d\"}}"));
    }
}
