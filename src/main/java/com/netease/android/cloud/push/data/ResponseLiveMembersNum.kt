/*
 * Reads room_id and members_num from the data object into roomId and total; total is 0 when the
 * count or data is missing.
 */
package com.netease.android.cloud.push.data

import org.json.JSONObject

class ResponseLiveMembersNum : Response() {

    var roomId: String? = null

    var total: Int = 0

    override fun fromJson(json: JSONObject): Response {
        with(json.optJSONObject("data")) {
            if (this != null) {
                roomId = this.optString("room_id", "")
                total = this.optInt("members_num", 0)
            }
        }

        return this
    }
}
