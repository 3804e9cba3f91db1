/*
 * Parses a response, then reads the user's level from its "data" object, defaulting to 0 when the
 * object or key is absent.
 */
package com.netease.android.cloud.push.data

import org.json.JSONObject

class ResponseUserLevel: Response() {
    var userLevel: Int = 0

    override fun fromJson(json: JSONObject): Response {
        super.fromJson(json)
        val data = json.optJSONObject("data") ?: return this
        userLevel = data.optInt("level", 0)
        return this
    }
}
