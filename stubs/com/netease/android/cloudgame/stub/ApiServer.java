package com.netease.android.cloudgame.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.api.ApiPaths;

/**
 * Stands in for the game's cloud-game API server (the HTTP API the client reaches through
 * SimpleHttp). A small HTTP server on localhost that records every call and answers it from what
 * the client sent: routes are added per path prefix; errors come back in the server's shape,
 * {"errcode": n, "errmsg": "..."}. {@link #start()} picks a free port and points
 * {@link ApiPaths} at it. Tickets name the stand-in gateway set in {@link #gateway}.
 */
public final class ApiServer {
    /** One call the client made. */
    public static final class Call {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final Map<String, List<String>> headers;

        Call(String method, String path, String query, String body, Map<String, List<String>> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }

        /** The body as a JSON object, or null when it is not one. */
        public JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(body);
                return e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    /** The status and JSON body to answer with. */
    public static final class Reply {
        public final int status;
        public final String body;

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public static Reply ok(JsonObject json) {
            return new Reply(200, json.toString());
        }

        public static Reply error(int status, int errcode, String errmsg) {
            JsonObject json = new JsonObject();
            json.addProperty("errcode", errcode);
            json.addProperty("errmsg", errmsg);
            return new Reply(status, json.toString());
        }
    }

    public interface Route {
        Reply answer(Call call, ApiServer server);
    }

    private final HttpServer server;
    /** Key-mapping plans held by the server. */
    public KeyMapRoutes keyMaps;
    /** The running game gateway that tickets point at, told of each ticket issued; none: no tickets. */
    public volatile GatewayServer gateway;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    public final List<Call> calls = new CopyOnWriteArrayList<>();
    /** Server-driven settings, group -> {key: value}; a test puts what the server holds. */
    public final Map<String, JsonObject> settings = new ConcurrentHashMap<>();

    private ApiServer(HttpServer server) {
        this.server = server;
        route("/api/v2/reports", ApiServer::report);
        HomeRoutes.register(this);
        StartRoutes.register(this);
        LaunchRoutes.register(this);
        keyMaps = KeyMapRoutes.register(this);
        MenuRoutes.register(this);
        PlayRoutes.register(this);
        DownloadRoutes.register(this, server);
        route("/api/v1/group-customize-settings", ApiServer::groupSettings);
        route("/api/v1/customize-settings/", ApiServer::setting);
        route("/api/v2/customize-settings/", ApiServer::setting);
        server.createContext("/", this::serve);
    }

    /** Starts on a free localhost port and sets the API base URL to it. */
    public static ApiServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            ApiServer api = new ApiServer(http);
            http.start();
            ApiPaths.setBaseUrl(api.baseUrl());
            return api;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers every call whose path starts with the prefix (the longest prefix wins). */
    public void route(String pathPrefix, Route route) {
        routes.put(pathPrefix, route);
    }

    /** The calls made to a path, oldest first. */
    public List<Call> callsTo(String path) {
        List<Call> list = new ArrayList<>();
        for (Call c : calls) {
            if (c.path.equals(path)) list.add(c);
        }
        return list;
    }

    /** A report must be a JSON object naming its event; the answer echoes it with the count so far. */
    private static Reply report(Call call, ApiServer server) {
        JsonObject json = call.json();
        if (!"POST".equals(call.method) || json == null || !json.has("event") || json.get("event").isJsonNull()
                || json.get("event").getAsString().isEmpty()) {
            return Reply.error(400, 400, "a report is a JSON object with an event");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("errcode", 0);
        answer.add("event", json.get("event"));
        answer.addProperty("count", server.callsTo(call.path).size());
        return Reply.ok(answer);
    }

    /** Answers one setting, /api/v1 or v2/customize-settings/{group}/{key}, as {"value": ...}; one not held is not found. */
    private static Reply setting(Call call, ApiServer server) {
        String[] parts = call.path.split("/");
        JsonObject held = parts.length == 6 ? server.settings.get(parts[4]) : null;
        if (held == null || !held.has(parts[5])) return Reply.error(404, 404, "no setting " + call.path);
        JsonObject answer = new JsonObject();
        answer.add("value", held.get(parts[5]));
        return Reply.ok(answer);
    }

    /** Answers each group asked for in the query ("groups", repeated) with the keys the server holds for it. */
    private static Reply groupSettings(Call call, ApiServer server) {
        JsonObject answer = new JsonObject();
        for (String pair : call.query == null ? new String[0] : call.query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals("groups")) {
                String group = java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
                JsonObject held = server.settings.get(group);
                answer.add(group, held == null ? new JsonObject() : held.deepCopy());
            }
        }
        if (answer.size() == 0) return Reply.error(400, 400, "no groups asked");
        return Reply.ok(answer);
    }

    private void serve(HttpExchange exchange) {
        try {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                body = out.toString("UTF-8");
            }
            String path = exchange.getRequestURI().getPath();
            Call call = new Call(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), body,
                    exchange.getRequestHeaders());
            calls.add(call);
            String best = null;
            for (String prefix : routes.keySet()) {
                if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
            }
            Reply reply = best == null ? Reply.error(404, 404, "no route for " + path) : routes.get(best).answer(call, this);
            byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            exchange.close();
        }
    }
}
