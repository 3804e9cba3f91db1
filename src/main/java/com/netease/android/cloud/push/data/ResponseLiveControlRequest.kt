/*
 * Reads the requesting user's id and name and the room id from the data object only; each is empty
 * when its key is absent and null when data is missing.
 */
package com.netease.android.cloud.push.data

import org.json.JSONObject

class ResponseLiveControlRequest : Response() {

    var requestUserId: String? = null

    var requestUserName: String? = null

    var roomId: String? = null

    override fun fromJson(json: JSONObject): Response {
        with(json.optJSONObject("data")) {
            if (this != null) {
                requestUserId = this.optString("request_user_id", "")
                requestUserName = this.optString("request_user_name", "")
                roomId = this.optString("room_id", "")
            }
        }

        return this
    }
}
