/*
 * Reads the current live room's id, the host's id, name and avatar URL, uid and live_token from
 * the data object only. A key that is absent becomes an empty string, and every field stays null
 * when data is missing.
 */
package com.netease.android.cloud.push.data

import org.json.JSONObject

class ResponseLiveCurrentLiveRoom : Response() {

    var roomId: String? = null

    var hostUserId: String? = null

    var hostUserName: String? = null

    var hostAvatarImageUrl: String? = null

    var uid: String? = null

    var liveToken: String? = null


    override fun fromJson(json: JSONObject): Response {
        with(json.optJSONObject("data")) {
            if (this != null) {
                roomId = this.optString("room_id", "")
                hostUserId = this.optString("host_user_id", "")
                hostUserName = this.optString("host_user_name", "")
                hostAvatarImageUrl = this.optString("host_avatar_image_url", "")
                uid = this.optString("uid", "")
                liveToken = this.optString("live_token", "")
            }
        }

        return this
    }
}
