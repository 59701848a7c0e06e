/* Stand-in routes of the back-end servers for one part of the SDK (see StubServer and README). */
package com.taldalia.stub.server;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Routes of the extension plug-in: package (privacy) config, QQ group, device score, resource
 * switch, the act/login/pay uploads and the agreement pages. Channel replies are
 * {"state":1,"data":...} for a signed request and {"state":0,"msg":...} otherwise.
 */
final class ExtensionRoutes {

    /** Device score URLs as the source holds them (release, dev), matched verbatim. */
    private static final String DEVICE_SCORE = "322e2e2a296075753e3f2c3f36352a3f28773b2a3374293233232f3f74393537753e3f2c33393f7533343c35";
    private static final String DEVICE_SCORE_DEV = "322e2e2a6075752e3f292e773e3f2c3f36352a3f28773b2a3374293233232f3f74393537753e3f2c33393f7533343c35";
    /** Upload domain of the act/login/pay reports, matched verbatim. */
    private static final String UPLOAD_DOMAIN = "322e2e2a29607575293e31772f2a36353b3e74293233232f3f3d3b373f74393537";

    private ExtensionRoutes() {
    }

    static void register(StubServer server) {
        server.add(request -> {
            String path = request.path;
            if (path.startsWith("/core/getCorePackageConfigUrl/") || path.startsWith("/spare/core/getCorePackageConfigUrl/")) {
                return packageConfig(request);
            }
            if (path.startsWith("/core/getCoreQqGroupChatUrl/") || path.startsWith("/spare/core/getCoreQqGroupChatUrl/")) {
                return qqGroup(request);
            }
            if (path.startsWith("/core/getCoreArtSourceConfigUrl/")) {
                return signed(request, new JSONObject().put("switch", request.param("gameVersionCode").startsWith("-") ? 0 : 1));
            }
            if (path.equals("/r/" + DEVICE_SCORE) || path.equals("/r/" + DEVICE_SCORE_DEV)) {
                return deviceScore(request);
            }
            if (path.startsWith("/r/" + UPLOAD_DOMAIN + "/upload/")) {
                return signed(request, new JSONObject().put("id", StubServer.hex("SHA-1", request.param("sign") + path)));
            }
            if (path.startsWith("/agreement/")) {
                String html = "<html><head><title>" + path + "</title></head><body><h1>"
                        + (path.startsWith("/agreement/user/") ? "User agreement" : "Privacy policy")
                        + "</h1><p>" + path.substring(path.lastIndexOf('/') + 1) + "</p></body></html>";
                return new StubServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
            return null;
        });
    }

    /** Privacy config of the package named by the request; the version follows the SDK version. */
    private static StubServer.Reply packageConfig(StubServer.Request request) throws Exception {
        String id = StubServer.hex("SHA-1", request.param("appID") + "_" + request.param("channelID") + "_" + request.param("appIDChannelID"));
        String user = StubServer.baseUrl() + "/agreement/user/" + id;
        String privacy = StubServer.baseUrl() + "/agreement/privacy/" + id;
        JSONObject data = new JSONObject()
                .put("privacy_agreement", privacy)
                .put("user_agreement", user)
                .put("agreement_content", "Please read the <a href='" + user + "'>《用户服务协议》</a> and the <a href='"
                        + privacy + "'>《隐私政策》</a> of app " + request.param("appID") + ".")
                .put("version", request.param("sdkVersionCode") + "." + request.param("channelID"))
                .put("is_union", request.param("appIDChannelID").isEmpty() ? 0 : 1);
        return signed(request, data);
    }

    /** A group exists only for a non-empty channel key ("extension"). */
    private static StubServer.Reply qqGroup(StubServer.Request request) throws Exception {
        String key = request.param("extension");
        if (key.isEmpty()) {
            return StubServer.Reply.json(new JSONObject().put("state", 0).put("msg", "no group").toString());
        }
        String group = StubServer.hex("SHA-1", request.param("appID") + request.param("channelID") + key);
        return signed(request, new JSONObject().put("group_key", group.substring(0, 16)).put("group_name", "group " + request.param("appID")));
    }

    /** Scores derived from the device values sent; tier must be 1 to 3. */
    private static StubServer.Reply deviceScore(StubServer.Request request) throws Exception {
        String tier = request.param("tier");
        if (!tier.matches("[1-3]")) {
            return StubServer.Reply.json(new JSONObject().put("state", 0).put("msg", "bad tier " + tier).toString());
        }
        String digest = StubServer.hex("SHA-1", request.param("device_model") + request.param("manufacturer") + request.param("distinct_id"));
        int cpu = Integer.parseInt(digest.substring(0, 2), 16) % 100;
        int gpu = Integer.parseInt(digest.substring(2, 4), 16) % 100;
        return signed(request, new JSONObject().put("score", (cpu + gpu) / 2).put("cpu_score", cpu)
                .put("gpu_score", gpu).put("tier", Integer.parseInt(tier)));
    }

    private static StubServer.Reply signed(StubServer.Request request, JSONObject data) throws Exception {
        if (request.param("sign").isEmpty()) {
            return StubServer.Reply.json(new JSONObject().put("state", 0).put("msg", "sign missing").toString());
        }
        return StubServer.Reply.json(new JSONObject().put("state", 1).put("data", data).toString());
    }
}
