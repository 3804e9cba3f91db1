/*
 * Parses a ticket and stamps the moment it arrived; the remaining life is counted from that stamp,
 * so the ticket's validity runs down with wall-clock time after parsing.
 */
package com.netease.android.cloud.push.data

import org.json.JSONObject

/**
 * A queue ticket. Read from "data" when present, else from the object itself, so the ticket's own
 * [jsonString] parses back into a [ResponseQueueSuccess].
 */
open class DataTicket : Response() {
    @JvmField
    var ticket: String? = null
    var gameCode: String? = null
    var validSeconds: Long = 0L
    var notify: Boolean = true
    private var receivedAt = System.currentTimeMillis()

    override fun fromJson(json: JSONObject): DataTicket {
        super.fromJson(json)
        val data = json.optJSONObject("data") ?: json
        ticket = data.optString("ticket", null)
        gameCode = data.optString("game_code", null)
        validSeconds = data.optLong("ticket_valid_seconds", 0L)
        notify = data.optBoolean("notify", true)
        receivedAt = System.currentTimeMillis()
        return this
    }

    /**
     * Whole elapsed seconds are subtracted and the result is floored at 0: 60 valid seconds after
     * 15500 ms leaves 60 - 15 = 45.
     */
    fun timeSecondsLeft(): Long = maxOf(0L, validSeconds - (System.currentTimeMillis() - receivedAt) / 1000)

    /**
     * A missing or empty ticket, or a validSeconds of 0, is never valid.
     */
    fun isValidTicket(): Boolean = !ticket.isNullOrEmpty() && timeSecondsLeft() > 0

    fun shouldNotify(): Boolean = notify
}
