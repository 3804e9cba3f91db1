/*
 * Only data.ticket is read, as a standalone object that DataTicket reads its fields from directly;
 * a missing data or ticket leaves ticket null.
 */
package com.netease.android.cloud.push.data

import org.json.JSONObject

/** Answer to "auth": the pending ticket, if any. */
class ResponseAuth : Response() {
    @JvmField
    var ticket: DataTicket? = null

    override fun fromJson(json: JSONObject): ResponseAuth {
        super.fromJson(json)
        ticket = json.optJSONObject("data")?.optJSONObject("ticket")?.let { DataTicket().fromJson(it) }
        return this
    }
}
