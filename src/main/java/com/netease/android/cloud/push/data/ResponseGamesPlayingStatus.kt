/*
 * Without a data object both fields stay at their defaults, an empty list and a null encoder.
 * Entries are appended in array order, so a second fromJson on the same instance adds to the
 * earlier list.
 */
package com.netease.android.cloud.push.data

import org.json.JSONObject

/** Games the user is playing now, and the encoder of the running session. */
class ResponseGamesPlayingStatus : Response() {
    val gamesPlaying = ArrayList<String>()
    var runtimeEncoder: String? = null

    override fun fromJson(json: JSONObject): ResponseGamesPlayingStatus {
        super.fromJson(json)
        val data = json.optJSONObject("data") ?: return this
        val games = data.optJSONArray("games_playing")
        for (i in 0 until (games?.length() ?: 0)) gamesPlaying.add(games!!.optString(i))
        runtimeEncoder = data.optString("runtime_encoder", null)
        return this
    }
}
