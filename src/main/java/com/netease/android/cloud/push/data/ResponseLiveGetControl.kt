/*
 * Holds a live-control grant read from the data object: gateway URL, live ticket and its lifetime,
 * size, room and multi-control flag. now is stamped at construction, so isValidTicket measures age
 * from then, not from parsing.
 */
package com.netease.android.cloud.push.data

import org.json.JSONObject

class ResponseLiveGetControl : Response() {

    var gatewayUrl: String? = null

    var liveTicket: String? = null

    var ticketValidSeconds: Long = 0L

    var width: Int? = null

    var height: Int? = null

    var roomId: String? = null

    var multiControlFlag = 0

    var now = System.currentTimeMillis()

    override fun fromJson(json: JSONObject): Response {
        val data = json.optJSONObject("data")
        if (data != null) {
            gatewayUrl = data.optString("gateway_url", "")
            liveTicket = data.optString("live_ticket", "")
            // A missing ticket_valid_seconds means 60, so the ticket counts as valid for 60000 ms
            // after construction.
            ticketValidSeconds = data.optLong("ticket_valid_seconds", 60)
            width = data.optInt("width", 0)
            height = data.optInt("height", 0)
            roomId = data.optString("room_id", "")
            multiControlFlag = data.optInt("multi_control_flag", 0)
        }

        return this
    }


    /**
     * With a lifetime of 60 s, a check 59999 ms after construction gives true and one at 60000 ms
     * gives false; before fromJson fills it, the lifetime is 0 and the result is false.
     */
    fun isValidTicket(): Boolean {
        return System.currentTimeMillis() - now < ticketValidSeconds * 1000
    }
}
