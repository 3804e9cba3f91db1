package com.netease.android.cloudgame.stub;

import com.google.gson.JsonObject;

/**
 * Stand-in server paths of the in-game menus: the cloud-PC halt summary, the cloud-phone hang-up
 * cancel, and what the payment watchdog asks (offers, trial limit, settings, coupon, behaviors). What the server holds is put by a test into server.settings (group = path name).
 */
final class MenuRoutes {
    private MenuRoutes() {
    }

    static void register(ApiServer server) {
        server.route("/api/v2/users/@me/pc-halt-info", MenuRoutes::haltInfo);
        server.route("/api/v2/game-hang-up", MenuRoutes::hangUp);
        server.route("/api/v2/recharges", MenuRoutes::recharges);
        server.route("/api/v2/game_time_remain", MenuRoutes::timeRemain);
        server.route("/api/v2/common_settings", MenuRoutes::commonSettings);
        server.route("/api/v2/coupon_corner_mark", MenuRoutes::couponMark);
        server.route("/api/v2/behaviors", MenuRoutes::behavior);
        server.route("/api/v2/user_values", MenuRoutes::userValues);
        server.route("/api/v2/users/@me/cloud_pc_tips/", MenuRoutes::tipsSeen);
        server.route("/api/v2/users/@me/cloud_mobile_tips/", MenuRoutes::tipsSeen);
        server.route("/api/v2/upload_image", MenuRoutes::uploadImage);
        server.route("/api/v1/micro_questions", MenuRoutes::questions);
        server.route("/api/v2/feedbacks", MenuRoutes::feedbacks);
    }

    private static String param(ApiServer.Call call, String key) {
        String v = HomeRoutes.query(call).get(key);
        if (v == null && call.json() != null && call.json().has(key)) v = call.json().get(key).getAsString();
        return v;
    }

    /**
     * The products the server holds for recharge_type ("recharges": {"offers": [...]} for coin,
     * {"m_pay": [...]} for the mini client's play time and VIP cards); none: an empty list.
     */
    private static ApiServer.Reply recharges(ApiServer.Call call, ApiServer server) {
        String type = param(call, "recharge_type");
        if (!"coin".equals(type) && !"m_pay".equals(type)) return ApiServer.Reply.error(400, 400, "recharge_type is required");
        String key = "coin".equals(type) ? "offers" : type;
        JsonObject held = server.settings.get("recharges");
        return new ApiServer.Reply(200, held != null && held.has(key) ? held.get(key).toString() : "[]");
    }

    /** The trial limit held for game_code ("game_time_remain/<code>"); none: not limited. */
    private static ApiServer.Reply timeRemain(ApiServer.Call call, ApiServer server) {
        String code = param(call, "game_code");
        if (code == null || code.isEmpty()) return ApiServer.Reply.error(400, 400, "game_code is required");
        JsonObject held = server.settings.get("game_time_remain/" + code);
        JsonObject answer = held != null ? held : new JsonObject();
        if (!answer.has("is_limit")) answer.addProperty("is_limit", false);
        return ApiServer.Reply.ok(answer);
    }

    /** GET: the settings held for game_code; POST (key, value): stores one and answers them all. */
    private static ApiServer.Reply commonSettings(ApiServer.Call call, ApiServer server) {
        String code = param(call, "game_code");
        if (code == null) return ApiServer.Reply.error(400, 400, "game_code is required");
        JsonObject held = server.settings.computeIfAbsent("common_settings/" + code, k -> new JsonObject());
        if ("POST".equals(call.method)) {
            JsonObject body = call.json();
            if (body == null || !body.has("key")) return ApiServer.Reply.error(400, 400, "key is required");
            held.add(body.get("key").getAsString(), body.get("value"));
        }
        return ApiServer.Reply.ok(held);
    }

    /** The coupon tip held for game_type ("coupon_corner_mark": {game_type: tip}); none: null tip. */
    private static ApiServer.Reply couponMark(ApiServer.Call call, ApiServer server) {
        String type = param(call, "game_type");
        if (type == null) return ApiServer.Reply.error(400, 400, "game_type is required");
        JsonObject held = server.settings.get("coupon_corner_mark");
        JsonObject answer = new JsonObject();
        answer.add("tip", held != null && held.has(type) ? held.get(type) : com.google.gson.JsonNull.INSTANCE);
        return ApiServer.Reply.ok(answer);
    }

    private static ApiServer.Reply behavior(ApiServer.Call call, ApiServer server) {
        String action = param(call, "action");
        if (action == null) return ApiServer.Reply.error(400, 400, "action is required");
        JsonObject answer = new JsonObject();
        answer.addProperty("action", action);
        return ApiServer.Reply.ok(answer);
    }

    /** Each key of need_keys with the value held under "user_values" (null when none). */
    private static ApiServer.Reply userValues(ApiServer.Call call, ApiServer server) {
        String keys = param(call, "need_keys");
        if (keys == null) return ApiServer.Reply.error(400, 400, "need_keys is required");
        JsonObject held = server.settings.get("user_values");
        JsonObject answer = new JsonObject();
        for (String k : keys.split(",")) {
            answer.add(k, held != null && held.has(k) ? held.get(k) : com.google.gson.JsonNull.INSTANCE);
        }
        return ApiServer.Reply.ok(answer);
    }

    private static ApiServer.Reply tipsSeen(ApiServer.Call call, ApiServer server) {
        JsonObject answer = new JsonObject();
        answer.addProperty("type", call.path.substring(call.path.lastIndexOf('/') + 1));
        return ApiServer.Reply.ok(answer);
    }

    /** The last halt span the server holds; none held: an empty answer (no halt). */
    private static ApiServer.Reply haltInfo(ApiServer.Call call, ApiServer server) {
        JsonObject held = server.settings.get("pc-halt-info");
        return ApiServer.Reply.ok(held == null ? new JsonObject() : held);
    }

    /** operate_type 2 cancels the hang-up of game_code; the answer is the held hang-up time, or none (0, read). */
    private static ApiServer.Reply hangUp(ApiServer.Call call, ApiServer server) {
        JsonObject body = call.json();
        if (body == null || !body.has("game_code") || body.get("game_code").getAsString().isEmpty()) {
            return ApiServer.Reply.error(400, 400, "game_code is required");
        }
        if (!body.has("operate_type") || body.get("operate_type").getAsInt() != 2) {
            return ApiServer.Reply.error(400, 400, "unknown operate_type");
        }
        JsonObject held = server.settings.get("game-hang-up/" + body.get("game_code").getAsString());
        if (held == null) {
            held = new JsonObject();
            held.addProperty("last_hang_up_time", 0);
            held.addProperty("last_read", true);
        }
        return ApiServer.Reply.ok(held);
    }

    /** An image upload (file_name, base64 image): answers where the server keeps it. */
    private static ApiServer.Reply uploadImage(ApiServer.Call call, ApiServer server) {
        JsonObject body = call.json();
        if (body == null || !body.has("image") || body.get("image").getAsString().isEmpty()) {
            return ApiServer.Reply.error(400, 400, "image is required");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("url", server.baseUrl() + "/images/" + body.get("file_name").getAsString());
        return ApiServer.Reply.ok(answer);
    }

    /** The FAQ held for game_id ("micro_questions/<game_id>": {types, questions}); none: empty lists. */
    private static ApiServer.Reply questions(ApiServer.Call call, ApiServer server) {
        String game = param(call, "game_id");
        if (game == null) return ApiServer.Reply.error(400, 400, "game_id is required");
        JsonObject held = server.settings.get("micro_questions/" + game);
        JsonObject answer = held != null ? held.deepCopy() : new JsonObject();
        if (!answer.has("types")) answer.add("types", new com.google.gson.JsonArray());
        if (!answer.has("questions")) answer.add("questions", new com.google.gson.JsonArray());
        answer.addProperty("total", answer.getAsJsonArray("questions").size());
        return ApiServer.Reply.ok(answer);
    }

    /** POST (game_id, description): keeps a pending feedback; GET: the kept ones ("feedbacks": {items}). */
    private static ApiServer.Reply feedbacks(ApiServer.Call call, ApiServer server) {
        JsonObject held = server.settings.computeIfAbsent("feedbacks", k -> new JsonObject());
        if (!held.has("items")) held.add("items", new com.google.gson.JsonArray());
        com.google.gson.JsonArray items = held.getAsJsonArray("items");
        if ("POST".equals(call.method)) {
            String text = param(call, "description");
            if (text == null || text.trim().isEmpty()) return ApiServer.Reply.error(400, 400, "description is required");
            JsonObject item = new JsonObject();
            item.addProperty("feedback_id", String.valueOf(items.size() + 1));
            item.addProperty("description", text);
            item.addProperty("reply_status", "pending");
            item.addProperty("create_time", System.currentTimeMillis() / 1000);
            items.add(item);
            return ApiServer.Reply.ok(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        answer.addProperty("total", items.size());
        answer.addProperty("no_read_num", 0);
        return ApiServer.Reply.ok(answer);
    }
}
