/* Stand-in routes of the back-end servers for one part of the SDK (see StubServer and README). */
package com.taldalia.stub.server;

import org.json.JSONObject;

final class LogRoutes {

    private LogRoutes() {
    }

    /** Opaque path suffixes copied verbatim from com.sy.log.net.HttpWebApi (lookup, not decoding). */
    private static final String INIT = "753f22393f2a2e333534753334332e";
    private static final String ERROR_UPLOAD = "753f22393f2a2e333534753f2828352877283f2a35282e";
    private static final String MONITOR_COLLECT = "3b2a7729323b343d323b3374393629742e3f34393f342e392974393537752e283b3931";

    static void register(StubServer server) {
        server.add(request -> {
            // fendavel's device-id request (NativeUtils.getDeviceIdUrl): the id is derived from the
            // device fields sent; a request without them is refused.
            String path = request.path.startsWith("/spare/") ? request.path.substring(6) : request.path;
            if (!path.startsWith("/core/getDeviceIdUrl/")) {
                return null;
            }
            if (request.param("android_id").isEmpty() && request.param("serial_id").isEmpty()) {
                return StubServer.Reply.json("{\"code\":1002,\"msg\":\"device fields missing\"}");
            }
            String devStr = StubServer.hex("SHA-1", request.param("android_id") + "|" + request.param("serial_id")
                    + "|" + request.param("device_type") + "|" + request.param("app_id"));
            return StubServer.Reply.json(new JSONObject().put("code", 0).put("message", "ok")
                    .put("data", new JSONObject().put("server_dev_str", devStr)).toString());
        });
        server.add(request -> {
            // device.cpu's performance samples, sent as one JSON query parameter.
            if (!request.path.endsWith("/collect/performance_data.gif")) {
                return null;
            }
            JSONObject data;
            try {
                data = new JSONObject(request.param("performance_data"));
            } catch (Exception e) {
                return new StubServer.Reply(400, "application/json; charset=utf-8",
                        "{\"code\":1,\"message\":\"performance_data is not JSON\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            String session = data.optString("sessionId");
            if (session.isEmpty() || data.optString("userId").isEmpty() || data.optJSONArray("perfData") == null) {
                return new StubServer.Reply(400, "application/json; charset=utf-8",
                        "{\"code\":1,\"message\":\"sessionId, userId or perfData missing\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            return StubServer.Reply.json(new JSONObject().put("code", 0)
                    .put("sessionId", session)
                    .put("received", data.getJSONArray("perfData").length())
                    .put("id", StubServer.hex("SHA-1", request.param("performance_data"))).toString());
        });
        server.add(request -> {
            // HttpWebApi joins two restored URLs, so the log paths end with the opaque suffix.
            if (!request.path.startsWith("/r/")) {
                return null;
            }
            String sign = request.param("sign");
            boolean signed = sign != null && !sign.isEmpty();
            if (request.path.endsWith(INIT)) {
                return StubServer.Reply.json(signed
                        ? "{\"code\":0,\"data\":{\"time_interval\":60,\"is_allow_error_report\":1}}"
                        : "{\"code\":1001,\"message\":\"sign error\"}");
            }
            if (request.path.endsWith(ERROR_UPLOAD)) {
                return StubServer.Reply.json(signed ? "{\"code\":0}" : "{\"code\":1001,\"message\":\"sign error\"}");
            }
            if (request.path.endsWith(MONITOR_COLLECT)) {
                String event = request.param("event_name");
                return StubServer.Reply.json(event != null && !event.isEmpty()
                        ? "{\"code\":0}" : "{\"code\":1,\"message\":\"event_name missing\"}");
            }
            return null;
        });
    }
}
