/*
 * Parses a game-free push: after the base fields, game_code and the current, begin and end times
 * are read from data. A missing game_code leaves gameCode null rather than empty, and missing
 * times read as 0.
 */
package com.netease.android.cloud.push.data

import org.json.JSONObject

class ResponseGameFree : Response() {

    var gameCode:String? = null

    var currentTime:Long = 0L //当前时间

    var beginTime:Long = 0L //起始时间

    var endTime:Long = 0L //终止时间


    override fun fromJson(json: JSONObject): ResponseGameFree {
        super.fromJson(json)
        with(json.optJSONObject("data")) {
            if (this != null)
            {
                gameCode = this.optString("game_code", null)
                currentTime = this.optLong("current_time", 0L)
                beginTime = this.optLong("begin_time", 0L)
                endTime = this.optLong("end_time", 0L)
            }
        }
        return this
    }
}
