/*
 * Missing data keeps the placeholder with three empty strings, so notifyMessage is never null. A
 * missing id, title or content inside data also reads as an empty string.
 */
package com.netease.android.cloud.push.data

import org.json.JSONObject

/** A notice for the system notification area. */
class ResponseMessage : Response() {
    class NotifyMessage(@JvmField val id: String, @JvmField val title: String, @JvmField val content: String)

    @JvmField
    var notifyMessage = NotifyMessage("", "", "")

    override fun fromJson(json: JSONObject): ResponseMessage {
        super.fromJson(json)
        val data = json.optJSONObject("data") ?: return this
        notifyMessage = NotifyMessage(data.optString("id"), data.optString("title"), data.optString("content"))
        return this
    }
}
