// Stand-in server paths for key-mapping plans: list, create, update, delete and select, per game.
package com.netease.android.cloudgame.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class KeyMapRoutes {
    static final String PREFIX = "/api/v2/users/@me/games/";
    /** Plans held per game code, as sent (a saved plan gets an id "p1", "p2", ...; type 1: a user plan). */
    public final Map<String, List<JsonObject>> plans = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    public static KeyMapRoutes register(ApiServer api) {
        KeyMapRoutes r = new KeyMapRoutes();
        api.route(PREFIX, (call, server) -> r.answer(call));
        return r;
    }

    public List<JsonObject> plans(String game) {
        return plans.computeIfAbsent(game, g -> new CopyOnWriteArrayList<>());
    }

    JsonObject find(String game, String id) {
        for (JsonObject p : plans(game)) {
            if (p.has("id") && p.get("id").getAsString().equals(id)) return p;
        }
        return null;
    }

    synchronized ApiServer.Reply answer(ApiServer.Call call) {
        String[] parts = call.path.substring(PREFIX.length()).split("/");
        if (parts.length < 2) return ApiServer.Reply.error(404, 404, "not found");
        String game = parts[0];
        String what = parts[1];
        if ("key_mappings_new".equals(what) && "GET".equals(call.method)) {
            JsonArray list = new JsonArray();
            plans(game).forEach(list::add);
            return new ApiServer.Reply(200, list.toString());
        }
        if ("key_mapping_select_upsert".equals(what) && "POST".equals(call.method)) {
            JsonObject body = call.json();
            if (body == null) return ApiServer.Reply.error(400, 400, "bad request");
            String flag = "gamepad".equals(body.has("config") ? body.get("config").getAsString() : "") ? "gamepad_selected" : "selected";
            String id = body.has("key_mapping_id") ? body.get("key_mapping_id").getAsString() : "";
            for (JsonObject p : plans(game)) {
                p.addProperty(flag, p.has("id") && p.get("id").getAsString().equals(id));
            }
            return ApiServer.Reply.ok(new JsonObject());
        }
        if (!"key_mappings".equals(what)) return ApiServer.Reply.error(404, 404, "not found");
        if (parts.length == 2 && "POST".equals(call.method)) {
            JsonObject plan = call.json();
            if (plan == null || !plan.has("mapping")) return ApiServer.Reply.error(400, 1400, "plan without mapping");
            plan.addProperty("id", "p" + ids.incrementAndGet());
            plan.addProperty("type", 1);
            plan.remove("cover");
            plans(game).add(plan);
            return ApiServer.Reply.ok(plan);
        }
        JsonObject held = parts.length == 3 ? find(game, parts[2]) : null;
        if (held == null) return ApiServer.Reply.error(404, 1404, "no such plan");
        if ("DELETE".equals(call.method)) {
            plans(game).remove(held);
            return ApiServer.Reply.ok(new JsonObject());
        }
        if ("PUT".equals(call.method)) {
            JsonObject plan = call.json();
            if (plan == null || !plan.has("mapping")) return ApiServer.Reply.error(400, 1400, "plan without mapping");
            for (String k : new String[]{"name", "plan", "mapping", "config"}) {
                if (plan.has(k)) held.add(k, plan.get(k));
            }
            return ApiServer.Reply.ok(held);
        }
        return ApiServer.Reply.error(405, 405, "method not allowed");
    }
}
