/*
 * ResponseTopToast and ResponseSupport1080 reuse the parse of ResponseToast. The top toast first
 * lets it read msg, duration and the two flags from data, then reads its two business codes from
 * the same object. Missing data gives a null msg, 0 duration, false flags and 0 codes.
 */
package com.netease.android.cloud.push.data

import org.json.JSONObject

/** Push payload: a toast with where it may show (in game, in app) and for how long. */
open class ResponseToast : Response() {
    var msg: String? = null
    var durationMs: Long = 0
    var isToastInGame: Boolean = false
    var isToastInApp: Boolean = false

    /**
     * The return type stays Response, so callers must cast the result to reach these fields.
     */
    override fun fromJson(json: JSONObject): Response {
        super.fromJson(json)
        val data = json.optJSONObject("data") ?: JSONObject()
        msg = data.optString("msg", null)
        durationMs = data.optLong("duration_ms", 0)
        isToastInGame = data.optBoolean("toast_in_game", false)
        isToastInApp = data.optBoolean("toast_in_app", false)
        return this
    }
}

/** A top toast; businessType 3 PC / 4 phone, businessExhaustedType what ran out (1 time, 2 PC time, 3 card). */
class ResponseTopToast : ResponseToast() {
    var businessType: Int = 0
    var businessExhaustedType: Int = 0

    override fun fromJson(json: JSONObject): Response {
        super.fromJson(json)
        val data = json.optJSONObject("data") ?: JSONObject()
        businessType = data.optInt("business_type", 0)
        businessExhaustedType = data.optInt("business_exhausted_type", 0)
        return this
    }
}

/** The center toast telling that 1080p is supported. */
class ResponseSupport1080 : ResponseToast()
