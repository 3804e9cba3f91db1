/*
 * Every push text goes through from, which parses it, picks a new subclass instance by "op" and
 * calls that instance's fromJson. Each subclass parse chains back to this base, so id, op, errcode
 * and the raw jsonString are filled before the subclass reads "data". fromBundle reuses the same
 * path by wrapping bundle entries, so subclass parsing works on bundles unchanged.
 */
package com.netease.android.cloud.push.data

import android.os.BaseBundle
import org.json.JSONObject

/**
 * A push-socket message `{"id", "op", "data"}`. Subclasses read their fields from "data";
 * [from] picks the subclass by "op".
 */
open class Response {
    var id: Int = 0
    var op: String? = null
    var errcode: Int = 0
    @JvmField
    var jsonString: String? = null

    open fun fromJson(json: JSONObject): Response {
        id = json.optInt("id", 0)
        op = json.optString("op", null)
        errcode = json.optInt("errcode", 0)
        jsonString = json.toString()
        return this
    }

    /** Bundle (or job extras) entries become the "data" object. */
    open fun fromBundle(bundle: BaseBundle): Response {
        val data = JSONObject()
        // A bundle with upload_url=x becomes {"data":{"upload_url":"x"}}; id, op and errcode then
        // keep their defaults.
        for (key in bundle.keySet()) data.put(key, bundle.get(key))
        return fromJson(JSONObject().put("data", data))
    }

    companion object {
        /**
         * The values are constructor references, so each message gets its own new instance and
         * parsed objects are never shared.
         */
        private val types = mapOf<String, () -> Response>(
            "auth" to ::ResponseAuth,
            "enqueue" to ::ResponseQueue,
            "get_status" to ::ResponseGetStatus,
            "queue_success" to ::ResponseQueueSuccess,
            "ticket_destroyed" to ::ResponseTicketDestroyed,
            "games_playing" to ::ResponseGamesPlayingStatus,
            "message" to ::ResponseMessage,
            "friend_open_live" to ::ResponseFriendOpenLive,
            "upload_log" to ::ResponseUploadLog,
            "playing_popup_time" to ::ResponsePlayingPopupTime,
            "input_action" to ::ResponseInputAction,
            "pc_free_time_last_week_expired" to ::ResponsePcWeekExpired,
            "toast" to ::ResponseToast,
            "top_toast" to ::ResponseTopToast,
            "support_1080" to ::ResponseSupport1080,
            "micro_guided_pay_toast" to ::ResponseMicroGuidedPayToast,
        )

        /** Null for text that is not JSON; an unknown op gives a plain Response. */
        @JvmStatic
        fun from(recv: String): Response? {
            val json = try { JSONObject(recv) } catch (e: Exception) { return null }
            // A missing "op" reads as "", which no entry matches.
            return (types[json.optString("op")]?.invoke() ?: Response()).fromJson(json)
        }
    }
}
