/*
 * Same parse as ResponseAuth: data.ticket becomes a standalone DataTicket, and a missing data or
 * ticket leaves ticket null.
 */
package com.netease.android.cloud.push.data

import org.json.JSONObject

/** Answer to "get_status": the pending ticket, if any. */
class ResponseGetStatus : Response() {
    @JvmField
    var ticket: DataTicket? = null

    override fun fromJson(json: JSONObject): ResponseGetStatus {
        super.fromJson(json)
        ticket = json.optJSONObject("data")?.optJSONObject("ticket")?.let { DataTicket().fromJson(it) }
        return this
    }
}
