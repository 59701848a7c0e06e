/*
 * Tests that HttpPostTask sends form parameters only to URLs that UrlValidator.Whitelist accepts
 * and reports a refusal through onFailure without making any request; it also probes the whitelist
 * directly.
 */
package scap_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldalia.stub.server.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HttpPostTaskTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    private static String[] post(String url) {
        // Slot 0 holds the success body and slot 1 the failure message; both are read right after
        // run() returns, so the callbacks are expected to have fired by then.
        final String[] result = new String[2];
        HashMap<String, String> params = new HashMap<>();
        params.put("k", "v");
        new HttpPostTask(url, params, new ParamCodec.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                result[0] = response;
            }

            @Override
            public void onFailure(String error) {
                result[1] = error;
            }
        }).run();
        return result;
    }

    @Test
    public void postsToAllowedUrlAndRefusesOthers() {
        String[] ok = post(StubServer.baseUrl() + "/game/patch/form");
        assertTrue(ok[0].startsWith("form:0"));
        assertEquals("v", server.received.get(server.received.size() - 1).param("k"));

        // Comparing the received count before and after shows that the refused post never reached
        // the server.
        int before = server.received.size();
        String[] refused = post("http://example.invalid/game/patch/form");
        assertEquals("URL校验失败，拒绝请求", refused[1]);
        assertEquals(before, server.received.size());
    }

    @Test
    public void whitelistRefusesOtherSchemesAndMalformedUrls() {
        // Host with port. Each case keeps the allowed host but changes the scheme, breaks the URL,
        // passes null, or uses the host as the start of a longer domain, none of which may pass.
        String host = StubServer.baseUrl().replace("http://", "");
        assertFalse(UrlValidator.Whitelist.validateRequestUrl("ftp://" + host + "/x"));
        assertFalse(UrlValidator.Whitelist.validateRequestUrl("not a url"));
        assertFalse(UrlValidator.Whitelist.validateRequestUrl(null));
        assertFalse(UrlValidator.Whitelist.validateRequestUrl("http://" + host + ".evil.test/x"));
    }
}
