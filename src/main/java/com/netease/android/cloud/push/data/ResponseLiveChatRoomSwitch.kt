/*
 * Reads room_id and the is_on flag from the data object into roomId and open; open stays true when
 * the flag or data is missing.
 */
package com.netease.android.cloud.push.data

import org.json.JSONObject

class ResponseLiveChatRoomSwitch : Response() {

    var roomId: String? = null

    var open: Boolean = true

    override fun fromJson(json: JSONObject): Response {
        with(json.optJSONObject("data")) {
            if (this != null) {
                roomId = this.optString("room_id", "")
                open = this.optBoolean("is_on", true)
            }
        }

        return this
    }
}
