/* Stand-in routes of the back-end servers for one part of the SDK (see StubServer and README). */
package com.taldalia.stub.server;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The SDK core's server: user token (auth), pay order, pay sign, login params and activation, on
 * their main and spare paths. Replies are {"state":1,"data":{...}} computed from the request, or a
 * refusal {"state":0|2,"data":{"extension":reason}}.
 */
final class CoreRoutes {

    private CoreRoutes() {
    }

    static void register(StubServer server) {
        final String appKey = StubServer.setting("taldalia.stub.appkey", "TALDALIA_STUB_APPKEY", "stub-app-key");
        server.add(request -> {
            String path = request.path.startsWith("/spare/") ? request.path.substring(6) : request.path;
            if (path.startsWith("/core/getCoreUserTokenUrl/")) return auth(request);
            if (path.startsWith("/core/getCorePayOrderIdUrl/")) return order(request);
            if (path.startsWith("/core/getCoreUcPaySignUrl/")) return paySign(request);
            if (path.startsWith("/core/getCoreSamsungLoginSignUrl/")) return loginParams(request);
            if (path.startsWith("/core/getCoreUploadActiveUrl/")) return active(request, appKey);
            return null;
        });
    }

    private static StubServer.Reply ok(JSONObject data) throws Exception {
        return StubServer.Reply.json(new JSONObject().put("state", 1).put("data", data).toString());
    }

    private static StubServer.Reply refuse(int state, String reason) throws Exception {
        return StubServer.Reply.json(new JSONObject().put("state", state)
                .put("data", new JSONObject().put("extension", reason)).toString());
    }

    /** The channel login (extension) must carry a user and a token; a token starting "bad" is refused. */
    private static StubServer.Reply auth(StubServer.Request request) throws Exception {
        if (request.param("appID").isEmpty() || request.param("extension").isEmpty()) {
            return refuse(0, "missing appID or extension");
        }
        JSONObject login = new JSONObject(request.param("extension"));
        String sdkUserID = login.optString("sdkUserID");
        String token = login.optString("token");
        if (sdkUserID.isEmpty() || token.isEmpty()) {
            return refuse(0, "missing sdkUserID or token");
        }
        if (token.startsWith("bad")) {
            return refuse(2, "token invalid");
        }
        String uid = StubServer.hex("SHA-1", request.param("appID") + "|" + request.param("channelID") + "|" + sdkUserID);
        int userID = Integer.parseInt(uid.substring(0, 7), 16);
        return ok(new JSONObject()
                .put("uID", uid.substring(0, 16))
                .put("userID", userID)
                .put("sdkUserID", sdkUserID)
                .put("username", "rh_" + userID)
                .put("sdkUserName", login.optString("sdkUserName"))
                .put("token", StubServer.hex("SHA-1", uid + "|" + token + "|" + request.param("deviceID")))
                .put("extension", request.param("extension"))
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                .put("isFirstLogin", 1)
                .put("unionTag", "")
                .put("unionUID", ""));
    }

    /** An order needs the user, the product and a positive amount. */
    private static StubServer.Reply order(StubServer.Request request) throws Exception {
        if (request.param("userID").isEmpty() || request.param("userID").equals("0")
                || request.param("productID").isEmpty()) {
            return refuse(0, "missing userID or productID");
        }
        int money;
        try {
            money = Integer.parseInt(request.param("money"));
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (money <= 0) {
            return refuse(0, "money must be positive");
        }
        String orderID = StubServer.hex("SHA-1", request.param("appID") + "|" + request.param("userID") + "|"
                + request.param("productID") + "|" + money + "|" + request.param("roleID") + "|" + request.params.size()
                + "|" + System.nanoTime()).substring(0, 20);
        JSONObject data = new JSONObject().put("orderID", orderID).put("extension", request.param("extension"))
                .put("money", money).put("currency", request.param("currency"));
        if (!request.param("isNeedChannelProductID").isEmpty()) {
            data.put("channelProductID", request.param("isNeedChannelProductID") + "_" + request.param("productID"));
        }
        return ok(data);
    }

    /** The client's sign must be present; the server signs the parameters it got. */
    private static StubServer.Reply paySign(StubServer.Request request) throws Exception {
        if (request.param("rhsdkSign").isEmpty()) {
            return refuse(0, "sign missing");
        }
        Map<String, String> sorted = new TreeMap<>(request.params);
        String orderId = request.param("order_id").isEmpty()
                ? StubServer.hex("MD5", request.param("rhsdkSign")).substring(0, 20) : request.param("order_id");
        return ok(new JSONObject().put("sign", StubServer.hex("SHA-1", sorted.toString())).put("order_id", orderId));
    }

    /** Login parameters for the channel: its params echoed with a server sign. */
    private static StubServer.Reply loginParams(StubServer.Request request) throws Exception {
        if (request.params.isEmpty()) {
            return refuse(0, "no params");
        }
        JSONObject data = new JSONObject(new LinkedHashMap<>(request.params));
        data.put("sign", StubServer.hex("SHA-1", new TreeMap<>(request.params).toString()));
        return ok(data);
    }

    /** Activation is signed over every parameter but ad_param (added after signing). */
    private static StubServer.Reply active(StubServer.Request request, String appKey) throws Exception {
        Map<String, String> signed = new LinkedHashMap<>(request.params);
        signed.remove("ad_param");
        if (!StubServer.signedWith(new StubServer.Request(request.method, request.path, signed, request.body), appKey)) {
            return refuse(0, "sign error");
        }
        return ok(new JSONObject().put("deviceID", request.param("deviceID"))
                .put("active_id", StubServer.hex("SHA-1", request.param("sign") + request.param("ts"))));
    }
}
