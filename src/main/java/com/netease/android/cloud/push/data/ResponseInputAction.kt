/*
 * Parses an input-action push whose data.count is read as a Long; count stays 0 when data or count
 * is missing.
 */
package com.netease.android.cloud.push.data

import org.json.JSONObject

class ResponseInputAction : Response() {

    var count:Long = 0

    override fun fromJson(json: JSONObject): ResponseInputAction {
        super.fromJson(json)
        with(json.optJSONObject("data")) {
            if (this != null)
            {
                count = this.optLong("count", 0L)
            }
        }
        return this
    }
}
