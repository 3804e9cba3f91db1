/*
 * fromJson fills the fields in place and returns this, so a call can chain from construction;
 * missing keys fall back to null, "" or 0. queueError is never set here; the caller sets it, as
 * ResponseQueue does from errcode.
 */
package com.netease.android.cloud.push.data

import org.json.JSONObject

/** Where the user stands in a game's queue; queueError marks a failed enqueue. */
class DataQueueStatus {
    var gameCode: String? = null
    var gameName: String = ""
    var region: String? = null
    var position: Int = 0
    var waitSeconds: Int = 0
    @JvmField
    var queueError: Boolean = false

    fun fromJson(data: JSONObject): DataQueueStatus {
        gameCode = data.optString("game_code", null)
        gameName = data.optString("game_name", "")
        region = data.optString("region", null)
        position = data.optInt("queue_position", 0)
        waitSeconds = data.optInt("wait_seconds", 0)
        return this
    }
}
