/*
 * Reads only room_id from the nested data object, empty when that key is absent and null when data
 * is missing.
 */
package com.netease.android.cloud.push.data

import org.json.JSONObject

class ResponseInviteMicrophone : Response() {

    var roomId: String? = null

    override fun fromJson(json: JSONObject): Response {
        with(json.optJSONObject("data")) {
            if (this != null) {
                roomId = this.optString("room_id", "")
            }
        }

        return this
    }
}
