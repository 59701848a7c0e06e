/* Stand-in routes of the back-end servers for one part of the SDK (see StubServer and README). */
package com.taldalia.stub.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public final class GameRoutes {

    /** Opaque values copied verbatim from RequestProxy: the ad action report, release and test. */
    private static final String AD_REPORT_RELEASE = "/r/322e2e2a29607575293e31772f2a36353b3e74293233232f3f3d3b373f7439353775283f2a35282e7536353d";
    private static final String AD_REPORT_TEST = "/r/322e2e2a6075752f2a36353b3e772e3f292e74293233232f3f3d3b373f7439353775283f2a35282e7536353d";
    /** Patch and subpackage files: the bytes are patchBytes(name). */
    public static final String PATCH_PREFIX = "/game/patch/";

    private GameRoutes() {
    }

    static void register(StubServer server) {
        // Ad action report: state 1 when the sign matches the other fields, 0 when it doesn't,
        // -1 when action_type is missing.
        server.add(request -> {
            if (!request.path.equals(AD_REPORT_RELEASE) && !request.path.equals(AD_REPORT_TEST)) return null;
            if (request.param("action_type").isEmpty()) return StubServer.Reply.json("{\"state\":-1}");
            Map<String, String> signed = new TreeMap<>(request.params);
            String sign = signed.remove("sign");
            String key = System.getProperty("taldalia.stub.signkey",
                    System.getenv("TALDALIA_STUB_SIGNKEY") == null ? "stub-sign-key" : System.getenv("TALDALIA_STUB_SIGNKEY"));
            String expected = StubServer.hex("SHA-1", query(signed).replace("%2A", "*") + key);
            int state = expected.equalsIgnoreCase(sign == null ? "" : sign) ? 1 : 0;
            return StubServer.Reply.json("{\"state\":" + state + ",\"action_type\":\"" + request.param("action_type")
                    + "\",\"report_id\":\"" + StubServer.hex("SHA-1", request.param("dev_str") + request.param("ts")) + "\"}");
        });
        // OAID certificate: code 1 with a certificate made from the package name, 2 without one.
        server.add(request -> {
            if (!request.path.startsWith("/core/getCoreOaidPackagePemUrl/")) return null;
            String pkg = request.param("package_name");
            if (pkg.isEmpty()) return StubServer.Reply.json("{\"code\":2,\"message\":\"package_name missing\"}");
            String pem = "-----BEGIN CERTIFICATE-----\\n" + StubServer.hex("SHA-256", pkg) + "\\n-----END CERTIFICATE-----";
            return StubServer.Reply.json("{\"code\":1,\"message\":\"ok\",\"data\":{\"\":\"" + pem + "\",\"pem\":\"" + pem + "\"}}");
        });
        // Patch download: the bytes of patchBytes(name).
        server.add(request -> {
            if (!request.path.startsWith(PATCH_PREFIX)) return null;
            byte[] bytes = patchBytes(request.path.substring(PATCH_PREFIX.length()));
            return new StubServer.Reply(200, "application/octet-stream", bytes);
        });
    }

    /** The bytes served for a patch name: its text repeated to a few kilobytes. */
    public static byte[] patchBytes(String name) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; sb.length() < 20000; i++) {
            sb.append(name).append(':').append(i).append('\n');
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Sorted key=value pairs percent-encoded like the SDK's query builder. */
    private static String query(Map<String, String> sorted) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("*", "%2A").replace("+", "%20").replace("%7E", "~");
    }
}
