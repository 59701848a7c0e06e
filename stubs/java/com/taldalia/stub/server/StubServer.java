/*
 * Stand-in for the SDK's back-end servers (see README): one small HTTP server on a loopback port.
 * Each part of the SDK registers its routes in its own *Routes class; every reply is computed from
 * the request that came in.
 */
package com.taldalia.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubServer {

    /** One request as the routes see it: method, path, query and form fields, raw body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final byte[] body;

        Request(String method, String path, Map<String, String> params, byte[] body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** A reply: status, content type and bytes. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Route {
        /** The reply, or null when this route does not take the request. */
        Reply handle(Request request) throws Exception;
    }

    private static StubServer running;

    private final HttpServer server;
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    /** Every request taken, oldest first, so that a run can show what reached the server. */
    public final List<Request> received = new CopyOnWriteArrayList<>();

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        TrackingRoutes.register(this);
        CoreRoutes.register(this);
        ExtensionRoutes.register(this);
        GameRoutes.register(this);
        CheckRoutes.register(this);
        LogRoutes.register(this);
        server.start();
    }

    /**
     * Starts the server once per process on the port of the setting taldalia.stub.url (default
     * 18080; 0 picks a free port) and points the setting at it.
     */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            String url = System.getProperty("taldalia.stub.url", System.getenv("TALDALIA_STUB_URL"));
            int port = url == null || url.isEmpty() ? 0 : java.net.URI.create(url).getPort();
            running = new StubServer(Math.max(port, 0));
            System.setProperty("taldalia.stub.url", "http://127.0.0.1:" + running.server.getAddress().getPort());
        }
        return running;
    }

    public static String baseUrl() {
        return System.getProperty("taldalia.stub.url");
    }

    public void add(Route route) {
        routes.add(route);
    }

    /** Requests received whose path starts with the prefix. */
    public List<Request> requests(String pathPrefix) {
        List<Request> out = new ArrayList<>();
        for (Request request : received) {
            if (request.path.startsWith(pathPrefix)) out.add(request);
        }
        return out;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.contains("x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params, body);
            received.add(request);
            reply = null;
            for (Route route : routes) {
                reply = route.handle(request);
                if (reply != null) break;
            }
            if (reply == null) reply = new Reply(404, "text/plain", "no route".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty() || !text.contains("=")) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A setting: the system property, else the environment variable, else the default. */
    public static String setting(String property, String variable, String fallback) {
        String value = System.getProperty(property, System.getenv(variable));
        return value == null || value.isEmpty() ? fallback : value;
    }

    /**
     * Whether the request's "sign" is the SHA-1 of its other parameters, sorted by name and
     * URL-encoded ('*' kept literal), followed by the key.
     */
    public static boolean signedWith(Request request, String key) {
        java.util.TreeMap<String, String> sorted = new java.util.TreeMap<>(request.params);
        sorted.remove("sign");
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (query.length() > 0) query.append('&');
            query.append(formEncode(entry.getKey())).append('=').append(formEncode(entry.getValue()));
        }
        return hex("SHA-1", query + key).equals(request.param("sign"));
    }

    private static String formEncode(String text) {
        return java.net.URLEncoder.encode(text, StandardCharsets.UTF_8)
                .replace("+", "%20").replace("%7E", "~");
    }

    /** Lower-case hex digest, for ids and tokens derived from a request. */
    public static String hex(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start();
        System.out.println("back-end stand-in on " + baseUrl() + " (" + server.routes.size() + " routes)");
    }
}
