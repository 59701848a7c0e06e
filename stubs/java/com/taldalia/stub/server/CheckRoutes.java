/* Stand-in routes of the back-end servers for one part of the SDK (see StubServer and README). */
package com.taldalia.stub.server;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class CheckRoutes {

    /** Session tokens handed out by the init route, so the report route can check them. */
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    private CheckRoutes() {
    }

    /**
     * The risk-control plug-in posts both requests to its domain root (the native paths are
     * missing here): init carries extra_id and package_name, the report carries token and records.
     */
    static void register(StubServer server) {
        server.add(request -> {
            if (!"/".equals(request.path) || !request.params.containsKey("extra_id")
                    || !request.params.containsKey("package_name")) return null;
            String extraId = request.param("extra_id");
            if (extraId.isEmpty()) return StubServer.Reply.json("{\"code\":1,\"msg\":\"extra_id missing\"}");
            String token = StubServer.hex("SHA-1", extraId + "|" + request.param("package_name") + "|" + request.param("time"));
            TOKENS.add(token);
            String interval = StubServer.setting("taldalia.stub.check.interval", "TALDALIA_STUB_CHECK_INTERVAL", "60");
            // The state check is asked for only when the device sent an id.
            int checkState = request.param("device_id").isEmpty() ? 0 : 1;
            return StubServer.Reply.json("{\"code\":0,\"data\":{\"token\":\"" + token + "\",\"enabled\":1,\"interval\":"
                    + Long.parseLong(interval) + ",\"check_state\":" + checkState + "}}");
        });
        server.add(request -> {
            if (!"/".equals(request.path) || !request.params.containsKey("token")
                    || !request.params.containsKey("records")) return null;
            if (!TOKENS.contains(request.param("token"))) {
                return StubServer.Reply.json("{\"code\":1,\"msg\":\"unknown token\"}");
            }
            return StubServer.Reply.json("{\"code\":0,\"msg\":\"ok\",\"role_id\":\"" + request.param("role_id") + "\"}");
        });
    }
}
