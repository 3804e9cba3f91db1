/*
 * Adds no fields; the cast holds because DataTicket.fromJson returns this, which is this subclass.
 */
package com.netease.android.cloud.push.data

import org.json.JSONObject

/** Queue finished: the ticket to start the game with. */
class ResponseQueueSuccess : DataTicket() {
    override fun fromJson(json: JSONObject): ResponseQueueSuccess = super.fromJson(json) as ResponseQueueSuccess
}
