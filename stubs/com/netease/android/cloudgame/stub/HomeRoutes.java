/*
 * Registers three paths on an ApiServer and answers each from the request's query string, which
 * query splits on "&" and URL-decodes into a map; a missing game_id or flow_type gives a 400
 * error. The config copies the held "mini" settings before adding to them. Announcements and flows
 * are built fresh on each call and paged with a 0-based page and per_page (default 20): for flows,
 * page 1 with per_page 2 gives ids ending "-3" and "-4".
 */
package com.netease.android.cloudgame.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Stand-in server paths of the mini home panel (announcements), answering from the query sent. */
final class HomeRoutes {
    /** Announcements every game has: ids are "<game_id>-<n>"; n = 2 and 3 ask for a red dot, 3 pops up. */
    static final int ANNOUNCEMENTS = 3;
    /** Free-time flows of each flow type: ids "<flow_type>-<n>", n minutes each, created n hours after the epoch. */
    static final int FREE_TIME_FLOWS = 25;

    private HomeRoutes() {
    }

    static void register(ApiServer server) {
        server.route("/api/v2/micro_announcements", HomeRoutes::announcements);
        server.route("/api/v1/micro_configs", HomeRoutes::gameConfig);
        server.route("/api/v2/free_time_flows", HomeRoutes::freeTimeFlows);
    }

    static Map<String, String> query(ApiServer.Call call) {
        Map<String, String> map = new HashMap<>();
        if (call.query == null) return map;
        for (String pair : call.query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** The game's config: the held "mini" settings plus disclaimers and toast times of the game asked for. */
    private static ApiServer.Reply gameConfig(ApiServer.Call call, ApiServer server) {
        Map<String, String> q = query(call);
        String game = q.get("game_id");
        if (game == null || game.isEmpty()) return ApiServer.Reply.error(400, 400, "game_id is required");
        JsonObject held = server.settings.get("mini");
        JsonObject answer = held == null ? new JsonObject() : held.deepCopy();
        answer.addProperty("top_disclaimer", "Disclaimer of " + game);
        answer.addProperty("new_user_free_time", 3600);
        answer.addProperty("daily_free_time", 600);
        answer.addProperty("daily_free_time_limit", 3600);
        return ApiServer.Reply.ok(answer);
    }

    private static ApiServer.Reply announcements(ApiServer.Call call, ApiServer server) {
        Map<String, String> q = query(call);
        String game = q.get("game_id");
        if (game == null || game.isEmpty()) return ApiServer.Reply.error(400, 400, "game_id is required");
        int page = Integer.parseInt(q.getOrDefault("page", "0"));
        int perPage = Integer.parseInt(q.getOrDefault("per_page", "20"));
        JsonArray items = new JsonArray();
        for (int n = page * perPage + 1; n <= Math.min(ANNOUNCEMENTS, (page + 1) * perPage); n++) {
            JsonObject item = new JsonObject();
            item.addProperty("id", game + "-" + n);
            item.addProperty("title", "notice " + n + " of " + game);
            item.addProperty("content", "text " + n);
            item.addProperty("need_red", n >= 2);
            item.addProperty("auto_popup", n == 3);
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("errcode", 0);
        answer.addProperty("total", ANNOUNCEMENTS);
        answer.add("items", items);
        return ApiServer.Reply.ok(answer);
    }

    /** One page (0-based) of the obtained or consumed free-time flows asked for. */
    private static ApiServer.Reply freeTimeFlows(ApiServer.Call call, ApiServer server) {
        Map<String, String> q = query(call);
        String type = q.get("flow_type");
        if (type == null || type.isEmpty()) return ApiServer.Reply.error(400, 400, "flow_type is required");
        int page = Integer.parseInt(q.getOrDefault("page", "0"));
        int perPage = Integer.parseInt(q.getOrDefault("per_page", "20"));
        JsonArray items = new JsonArray();
        for (int n = page * perPage + 1; n <= Math.min(FREE_TIME_FLOWS, (page + 1) * perPage); n++) {
            JsonObject item = new JsonObject();
            item.addProperty("free_time_flow_id", type + "-" + n);
            item.addProperty("flow_type", type);
            item.addProperty("create_time", n * 3600L);
            item.addProperty("update_free_time", n * 60L);
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("errcode", 0);
        answer.addProperty("total", FREE_TIME_FLOWS);
        answer.add("items", items);
        return ApiServer.Reply.ok(answer);
    }
}
