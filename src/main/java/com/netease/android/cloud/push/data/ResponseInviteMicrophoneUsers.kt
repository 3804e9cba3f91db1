/*
 * Reads room_id and the invited string array from the data object only. invited stays null when
 * the array is missing and becomes an empty list for an empty array; each element is read with
 * optString in index order.
 */
package com.netease.android.cloud.push.data

import org.json.JSONObject

class ResponseInviteMicrophoneUsers : Response() {

    var roomId: String? = null

    var invited: List<String>? = null

    override fun fromJson(json: JSONObject): Response {
        with(json.optJSONObject("data")) {
            if (this != null) {
                roomId = this.optString("room_id", "")

                val jsonArray = this.optJSONArray("invited")
                if (jsonArray != null) {
                    val list = ArrayList<String>()
                    invited = list
                    val size = jsonArray.length()
                    for (i in 0 until size) {
                        list.add(jsonArray.optString(i))
                    }
                }
            }
        }
        return this
    }
}
