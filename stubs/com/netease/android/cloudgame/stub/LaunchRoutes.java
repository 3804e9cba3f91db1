package com.netease.android.cloudgame.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stand-in server paths of the game launch: game info, media servers, speed test, ping, network-test report and
 * tickets, answering from what is sent. What the server holds goes in settings "launch": game_type, time_left
 * (seconds, default 3600; the user's own time), min_bandwidth (bps the game needs), queue (answer tickets with 1209
 * until a queue ticket is sent), cloud_pc_expire_time (epoch seconds the account's cloud PC
 * ends; none: no cloud PC bought), shake (1: the game takes the phone's movement). A ticket names the running gateway
 * ({@link ApiServer#gateway}), which is told of it.
 */
final class LaunchRoutes {

    private LaunchRoutes() {
    }

    static void register(ApiServer server) {
        server.route("/api/v2/games/", LaunchRoutes::game);
        server.route("/api/v1/media-servers", LaunchRoutes::mediaServers);
        server.route("/api/v2/media-servers", LaunchRoutes::mediaServers);
        server.route("/api/v1/speed_url", LaunchRoutes::speedUrl);
        server.route("/api/v1/speed_file", LaunchRoutes::speedFile);
        server.route("/api/v1/ping", (c, s) -> ok(obj("pong", System.currentTimeMillis())));
        server.route("/api/v2/network-tests", LaunchRoutes::networkTests);
        server.route("/api/v2/tickets", LaunchRoutes::tickets);
    }

    static JsonObject settings(ApiServer server) {
        JsonObject s = server.settings.get("launch");
        return s == null ? new JsonObject() : s;
    }

    static long setting(ApiServer server, String key, long def) {
        JsonElement e = settings(server).get(key);
        return e == null ? def : e.getAsLong();
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Number) o.addProperty(key, (Number) value);
        else if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }

    private static ApiServer.Reply ok(JsonObject answer) {
        answer.addProperty("errcode", 0);
        return ApiServer.Reply.ok(answer);
    }

    /** A game code ending in "_pc" is a PC game, others phone games, unless the server holds a game_type. */
    private static String gameType(ApiServer server, String code) {
        JsonElement e = settings(server).get("game_type");
        if (e != null) return e.getAsString();
        return code != null && code.endsWith("_pc") ? "pc" : "mobile";
    }

    private static ApiServer.Reply game(ApiServer.Call call, ApiServer server) {
        String code = call.path.substring("/api/v2/games/".length());
        if (code.isEmpty()) return ApiServer.Reply.error(404, 404, "no game");
        JsonObject game = new JsonObject();
        game.addProperty("game_code", code);
        game.addProperty("game_name", "game " + code);
        game.addProperty("game_type", gameType(server, code));
        game.add("tags", new JsonArray());
        game.addProperty("shake_enabled", setting(server, "shake", 0) != 0);
        return ok(game);
    }

    /** One region on this server; the ping URL and the region come from the game code sent. */
    private static ApiServer.Reply mediaServers(ApiServer.Call call, ApiServer server) {
        String code = HomeRoutes.query(call).get("game_code");
        if (code == null || code.isEmpty()) return ApiServer.Reply.error(400, 400, "game_code is required");
        if (setting(server, "time_left", 3600) <= 0) return ApiServer.Reply.error(200, 1208, "no time left");
        JsonObject region = new JsonObject();
        region.addProperty("region", "local-" + code);
        region.addProperty("region_name", "Local");
        region.addProperty("ping_url", server.baseUrl() + "/api/v1/ping?region=local-" + code);
        region.addProperty("resolution_type", "1280*720");
        JsonArray list = new JsonArray();
        list.add(region);
        return new ApiServer.Reply(200, list.toString());
    }

    private static ApiServer.Reply speedUrl(ApiServer.Call call, ApiServer server) {
        String type = HomeRoutes.query(call).get("game_type");
        JsonObject answer = new JsonObject();
        answer.addProperty("speed_url", server.baseUrl() + "/api/v1/speed_file?size=" + ("pc".equals(type) ? 400000 : 200000));
        answer.addProperty("min_bandwidth", setting(server, "min_bandwidth", 1_000_000L));
        answer.addProperty("bandwidth_1080", setting(server, "min_bandwidth", 1_000_000L) * 4);
        return ok(answer);
    }

    /** As many bytes as the size sent. */
    private static ApiServer.Reply speedFile(ApiServer.Call call, ApiServer server) {
        int size = Integer.parseInt(HomeRoutes.query(call).getOrDefault("size", "100000"));
        return new ApiServer.Reply(200, "0".repeat(Math.max(0, Math.min(size, 8_000_000))));
    }

    private static ApiServer.Reply networkTests(ApiServer.Call call, ApiServer server) {
        JsonObject body = call.json();
        if (body == null || !body.has("gamecode")) return ApiServer.Reply.error(400, 400, "gamecode is required");
        JsonObject answer = new JsonObject();
        answer.add("region", body.get("region"));
        answer.add("bandwidth", body.get("bandwidth"));
        return ok(answer);
    }

    /**
     * A ticket of the signed-in account for the first region asked, or 1209 (queue) while the server holds queue and
     * no queue ticket was sent.
     */
    private static ApiServer.Reply tickets(ApiServer.Call call, ApiServer server) {
        JsonObject body = call.json();
        if (body == null || !body.has("game_code") || !body.has("regions") || body.getAsJsonArray("regions").size() == 0) {
            return ApiServer.Reply.error(400, 400, "game_code and regions are required");
        }
        String uid = StartRoutes.account(call, server);
        if (uid == null) return ApiServer.Reply.error(401, 401, "not logged in");
        GatewayServer gateway = server.gateway;
        if (gateway == null) return ApiServer.Reply.error(503, 503, "no gateway running");
        String code = body.get("game_code").getAsString();
        String region = body.getAsJsonArray("regions").get(0).getAsString();
        JsonObject extra = body.has("extra") && body.get("extra").isJsonObject() ? body.getAsJsonObject("extra") : new JsonObject();
        if (setting(server, "queue", 0) != 0 && !extra.has("queue_ticket")) {
            JsonObject data = new JsonObject();
            JsonArray regions = new JsonArray();
            regions.add(region);
            data.add("regions", regions);
            data.add("queue_out_regions", regions);
            data.addProperty("fastest_region", region);
            JsonObject answer = new JsonObject();
            answer.addProperty("errcode", 1209);
            answer.addProperty("errmsg", "queue");
            answer.addProperty("errmsgcn", "目前游玩人数较多");
            answer.add("data", data);
            return new ApiServer.Reply(200, answer.toString());
        }
        // The client signs in on the gateway with its login token and the login's encrypted id (none here).
        gateway.admit(uid, StartRoutes.bearer(call), "", code);
        JsonObject ticket = new JsonObject();
        ticket.addProperty("gateway_url", gateway.url());
        ticket.addProperty("game_code", code);
        ticket.addProperty("game_type", gameType(server, code));
        ticket.addProperty("region", region);
        ticket.addProperty("region_name", "Local");
        ticket.add("width", body.get("width"));
        ticket.add("height", body.get("height"));
        if (extra.has("queue_ticket")) ticket.add("queue_ticket", extra.get("queue_ticket"));
        return ok(ticket);
    }
}
