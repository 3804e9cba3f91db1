/*
 * url is null when data or its url is missing, and isInValidData is true in that case and also for
 * an empty url such as {"url":""}.
 */
package com.netease.android.cloud.push.data

import org.json.JSONObject

/** A push during play: open the page at [url] over the game (the menus add uid, platform and t). */
class ResponsePlayingPopupTime : Response() {
    @JvmField var url: String? = null

    fun isInValidData(): Boolean = url.isNullOrEmpty()

    override fun fromJson(json: JSONObject): ResponsePlayingPopupTime {
        super.fromJson(json)
        url = json.optJSONObject("data")?.optString("url", null)
        return this
    }
}
