/*
 * Parses a friend-opened-live push: after the base fields, room_id, title and content come from
 * the nested data object, each empty when its key is absent and all null when data is missing.
 */
package com.netease.android.cloud.push.data

import org.json.JSONObject

class ResponseFriendOpenLive : Response() {

    var roomId: String? = null

    var title: String? = null

    var content: String? = null

    override fun fromJson(json: JSONObject): ResponseFriendOpenLive {
        super.fromJson(json)

        with(json.optJSONObject("data")) {
            if (this != null)
            {
                roomId = this.optString("room_id", "")
                title = this.optString("title", "")
                content = this.optString("content", "")
            }
        }

        return this
    }
}
