/*
 * Registers three handlers on an ApiServer: the games-playing path keeps reported game codes as
 * keys of the shared settings object "games-playing", so a POST and then a DELETE of one code
 * leaves the list without it. Restart echoes the code, and stats count the JSON array sent.
 */
package com.netease.android.cloudgame.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Stand-in server paths of a running game: the games being played, restart the game, take stream-stats batches. */
public final class PlayRoutes {
    private PlayRoutes() {
    }

    public static void register(ApiServer server) {
        // The games being played: POST reports one, DELETE releases it; the collection lists those reported and not released.
        server.route("/api/v2/users/@me/games-playing", (call, s) -> {
            JsonObject playing = s.settings.computeIfAbsent("games-playing", k -> new JsonObject());
            String code = call.path.substring("/api/v2/users/@me/games-playing".length()).replaceFirst("^/", "");
            if (code.isEmpty()) {
                JsonArray games = new JsonArray();
                for (String c : playing.keySet()) {
                    JsonObject game = new JsonObject();
                    game.addProperty("game_code", c);
                    game.addProperty("game_name", "game " + c);
                    games.add(game);
                }
                return new ApiServer.Reply(200, games.toString());
            }
            if ("POST".equals(call.method)) playing.addProperty(code, true);
            if ("DELETE".equals(call.method)) playing.remove(code);
            JsonObject data = new JsonObject();
            data.addProperty("game_code", code);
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
