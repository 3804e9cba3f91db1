package com.netease.android.cloudgame.stub;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Stand-in server paths of the start path: the MPay-account login (with guest bind), the signed-in
 * user's info and the mini config, answering from what the client sends. The accounts logged in are
 * held in settings "accounts" (token -> uid).
 */
final class StartRoutes {
    private StartRoutes() {
    }

    static void register(ApiServer server) {
        server.route("/api/v2/login", StartRoutes::login);
        server.route("/api/v2/users/@me", StartRoutes::me);
        server.route("/api/v2/micro_configs", (call, s) -> ApiServer.Reply.ok(held(s, "mini")));
    }

    private static JsonObject held(ApiServer server, String group) {
        JsonObject json = server.settings.get(group);
        return json == null ? new JsonObject() : json.deepCopy();
    }

    /** The cloud-game account of MPay uid u is "cg_u", its token "t_<mpay token>". */
    private static ApiServer.Reply login(ApiServer.Call call, ApiServer server) {
        JsonObject body = call.json();
        if (body == null || !"POST".equals(call.method)) return ApiServer.Reply.error(400, 400, "json body expected");
        String uid = body.has("uid") ? body.get("uid").getAsString() : "";
        String token = body.has("token") ? body.get("token").getAsString() : "";
        if (uid.isEmpty() || token.isEmpty()) return ApiServer.Reply.error(401, 401, "mpay uid and token required");
        server.settings.computeIfAbsent("accounts", k -> new JsonObject()).addProperty("t_" + token, "cg_" + uid);
        JsonObject answer = new JsonObject();
        answer.addProperty("uid", "cg_" + uid);
        answer.addProperty("token", "t_" + token);
        answer.addProperty("full_encrypt", "");
        answer.addProperty("is_debug", false);
        if (body.has("origin_guest_uid")) answer.addProperty("bound_guest", body.get("origin_guest_uid").getAsString());
        return ApiServer.Reply.ok(answer);
    }

    /** The call's bearer token, or "". */
    static String bearer(ApiServer.Call call) {
        List<String> auth = call.headers.get("Authorization");
        String header = auth == null || auth.isEmpty() ? "" : auth.get(0);
        return header.startsWith("Bearer ") ? header.substring("Bearer ".length()) : "";
    }

    /** The uid of the account the call's token logged in, or null. */
    static String account(ApiServer.Call call, ApiServer server) {
        JsonObject accounts = server.settings.get("accounts");
        String token = bearer(call);
        return accounts != null && accounts.has(token) ? accounts.get(token).getAsString() : null;
    }

    /**
     * Answers only a bearer token this server gave out ("t_..."): the account with no VIP, and the user's own time
     * (settings "launch" time_left) as free time on phone and PC.
     */
    static ApiServer.Reply me(ApiServer.Call call, ApiServer server) {
        String token = bearer(call);
        if (!token.startsWith("t_")) return ApiServer.Reply.error(401, 401, "not logged in");
        long left = LaunchRoutes.setting(server, "time_left", 3600);
        JsonObject answer = new JsonObject();
        answer.addProperty("account", token.substring("t_".length()));
        answer.addProperty("is_vip", false);
        answer.addProperty("is_mini_vip", false);
        answer.addProperty("free_time_left", left);
        answer.addProperty("mobile_free_time", left);
        answer.addProperty("pc_free_time_left", left);
        com.google.gson.JsonElement pcExpire = LaunchRoutes.settings(server).get("cloud_pc_expire_time");
        if (pcExpire != null) answer.add("cloud_pc_expire_time", pcExpire);
        return ApiServer.Reply.ok(answer);
    }
}
