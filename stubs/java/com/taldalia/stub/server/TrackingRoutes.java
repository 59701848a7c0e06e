/* Stand-in routes of the back-end servers for one part of the SDK (see StubServer and README). */
package com.taldalia.stub.server;

import java.util.Arrays;
import java.util.List;

/**
 * The tracking server: init hands out a session id, report takes signed events. The SDK's encoded
 * addresses reach this server unchanged behind /r/, so they are told apart by looking each opaque
 * value up as it stands in the source.
 */
final class TrackingRoutes {

    private static final List<String> INIT = Arrays.asList(
            "kwwsv=22vgn1vkl|xhjdph1frp2lqlw2urqjkhLqlw",
            "kwws=22vgn0whvw1vkl|xhjdph1frp2lqlw2urqjkhLqlw");
    private static final List<String> REPORT = Arrays.asList(
            "kwwsv=22vgn0xsordg1vkl|xhjdph1frp2urqjkh2folhqwbuhsruw",
            "kwws=22xsordg0whvw1vkl|xhjdph1frp2urqjkh2folhqwbuhsruw");

    private TrackingRoutes() {
    }

    static void register(StubServer server) {
        final String appKey = StubServer.setting("taldalia.stub.appkey", "TALDALIA_STUB_APPKEY", "stub-app-key");
        server.add(request -> {
            String opaque = request.path.startsWith("/r/") ? request.path.substring(3) : "";
            if (INIT.contains(opaque)) {
                if (!StubServer.signedWith(request, appKey)) {
                    return StubServer.Reply.json("{\"code\":0,\"data\":\"sign error\"}");
                }
                String session = StubServer.hex("SHA-1", request.param("sign") + request.param("ts"));
                return StubServer.Reply.json("{\"code\":1,\"data\":{\"session_id\":\"" + session
                        + "\",\"random_str\":\"" + session.substring(0, 16) + "\"}}");
            }
            if (REPORT.contains(opaque)) {
                if (!StubServer.signedWith(request, appKey)) {
                    return StubServer.Reply.json("{\"code\":1001,\"message\":\"sign error\"}");
                }
                if (request.param("event_name").isEmpty() || request.param("rh_session_id").isEmpty()) {
                    return StubServer.Reply.json("{\"code\":1002,\"message\":\"missing event or session\"}");
                }
                return StubServer.Reply.json("{\"code\":0,\"message\":\"ok\",\"data\":{\"event_id\":\""
                        + StubServer.hex("MD5", request.param("sign")) + "\"}}");
            }
            return null;
        });
    }
}
