/*
 * Gson model of one announcements page; some fields accept both snake_case and camelCase keys
 * through alternate names.
 */
package com.netease.android.cloudgame.plugin.export.data

import com.google.gson.annotations.SerializedName

/** One page of `/api/v2/micro_announcements`: [total] over all pages and this page's [items]. */
class MicroAnnouncements {
    var total: Int = 0
    var items: List<Announcement>? = null

    class Announcement {
        var id: String? = null
        var title: String? = null
        @SerializedName(value = "display_title", alternate = ["displayTitle"])
        var displayTitle: String? = null
        var content: String? = null
        @SerializedName(value = "need_red", alternate = ["needRed"])
        var needRed: Boolean = false
        @SerializedName(value = "auto_popup", alternate = ["autoPopup"])
        var autoPopup: Boolean? = null
    }
}
