/*
 * Parses a group-chat switch for group tid from data after the base fields; isOn stays true when
 * is_on or data is missing.
 */
package com.netease.android.cloud.push.data

import org.json.JSONObject

class ResponseGroupChatSwitch : Response() {

    var tid: String? = null

    var isOn: Boolean = true

    override fun fromJson(json: JSONObject): ResponseGroupChatSwitch {
        super.fromJson(json)

        with(json.optJSONObject("data")) {
            if (this != null) {
                isOn = this.optBoolean("is_on", true)
                tid = this.optString("tid", "")
            }
        }

        return this
    }
}
