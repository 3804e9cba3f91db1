/*
 * Parses a block-operation push: after the base Response fields it reads blocker_id and is_block
 * from the nested data object, leaving blockerId null and isBlock false when data is absent.
 */
package com.netease.android.cloud.push.data

import org.json.JSONObject

class ResponseBlockOp : Response() {

    var blockerId : String? = null
    var isBlock : Boolean = false //block: true if blocked, otherwise false

    override fun fromJson(json: JSONObject): ResponseBlockOp {
        super.fromJson(json)
        with(json.optJSONObject("data")) {
            if (this != null)
            {
                blockerId = this.optString("blocker_id", "")
                isBlock = this.optBoolean("is_block", false)
            }
        }
        return this
    }
}
