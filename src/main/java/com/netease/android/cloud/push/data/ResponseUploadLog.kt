/*
 * Filled from a socket message or, through fromBundle, from bundle entries named user_id and
 * upload_url. isValid needs only a non-empty upload URL; a missing user id is allowed. The
 * fromBundle cast holds because the base ends in this object's fromJson.
 */
package com.netease.android.cloud.push.data

import android.os.BaseBundle
import org.json.JSONObject

/** The server asks for the client log: who asks, and where to send it. */
class ResponseUploadLog : Response() {
    var userId: String? = null
    var uploadUrl: String? = null

    val isValid: Boolean
        get() = !uploadUrl.isNullOrEmpty()

    override fun fromJson(json: JSONObject): ResponseUploadLog {
        super.fromJson(json)
        val data = json.optJSONObject("data") ?: return this
        userId = data.optString("user_id", null)
        uploadUrl = data.optString("upload_url", null)
        return this
    }

    override fun fromBundle(bundle: BaseBundle): ResponseUploadLog = super.fromBundle(bundle) as ResponseUploadLog
}
