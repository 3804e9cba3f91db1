package com.netease.android.cloudgame.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Stand-in server paths of a running game: restart the game, take stream-stats batches. */
public final class PlayRoutes {
    private PlayRoutes() {
    }

    public static void register(ApiServer server) {
        // The game being played: POST reports the device, DELETE releases it.
        server.route("/api/v2/users/@me/games-playing/", (call, s) -> {
            JsonObject data = new JsonObject();
            data.addProperty("game_code", call.path.substring("/api/v2/users/@me/games-playing/".length()));
            data.addProperty("released", "DELETE".equals(call.method));
            return ApiServer.Reply.ok(data);
        });
        server.route("/api/v2/restart_game/", (call, s) -> {
            JsonObject data = new JsonObject();
            data.addProperty("game_code", call.path.substring("/api/v2/restart_game/".length()));
            return ApiServer.Reply.ok(data);
        });
        server.route("/api/v2/stats/real_gaming", (call, s) -> {
            JsonObject data = new JsonObject();
            try {
                JsonArray batch = JsonParser.parseString(call.body).getAsJsonArray();
                data.addProperty("received", batch.size());
            } catch (RuntimeException e) {
                return ApiServer.Reply.error(400, 400, "a JSON array of reports is expected");
            }
            return ApiServer.Reply.ok(data);
        });
    }
}
