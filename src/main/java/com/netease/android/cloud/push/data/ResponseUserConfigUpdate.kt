/*
 * Parses a response, then copies every key of its "data" object, with its raw value, into
 * changedConfig.
 */
package com.netease.android.cloud.push.data

import org.json.JSONObject

class ResponseUserConfigUpdate : Response() {

    val changedConfig = HashMap<String, Any>()

    override fun fromJson(json: JSONObject): ResponseUserConfigUpdate {
        super.fromJson(json)
        // Without a data object the map stays empty.
        val data = json.optJSONObject("data") ?: return this
        data.keys()?.forEach {
            changedConfig[it] = data[it]
        }
        return this
    }
}
