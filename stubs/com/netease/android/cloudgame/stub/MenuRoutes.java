package com.netease.android.cloudgame.stub;

import com.google.gson.JsonObject;

/**
 * Stand-in server paths of the in-game menus: the cloud-PC halt summary and the cloud-phone
 * hang-up cancel. What the server holds is put by a test into server.settings (group = path name).
 */
final class MenuRoutes {
    private MenuRoutes() {
    }

    static void register(ApiServer server) {
        server.route("/api/v2/users/@me/pc-halt-info", MenuRoutes::haltInfo);
        server.route("/api/v2/game-hang-up", MenuRoutes::hangUp);
    }

    /** The last halt span the server holds; none held: an empty answer (no halt). */
    private static ApiServer.Reply haltInfo(ApiServer.Call call, ApiServer server) {
        JsonObject held = server.settings.get("pc-halt-info");
        return ApiServer.Reply.ok(held == null ? new JsonObject() : held);
    }

    /** operate_type 2 cancels the hang-up of game_code; the answer is the held hang-up time. */
    private static ApiServer.Reply hangUp(ApiServer.Call call, ApiServer server) {
        JsonObject body = call.json();
        if (body == null || !body.has("game_code") || body.get("game_code").getAsString().isEmpty()) {
            return ApiServer.Reply.error(400, 400, "game_code is required");
        }
        if (!body.has("operate_type") || body.get("operate_type").getAsInt() != 2) {
            return ApiServer.Reply.error(400, 400, "unknown operate_type");
        }
        JsonObject held = server.settings.get("game-hang-up/" + body.get("game_code").getAsString());
        if (held == null) return ApiServer.Reply.error(404, 404, "no hang-up for this game");
        return ApiServer.Reply.ok(held);
    }
}
