package com.netease.android.cloudgame.plugin.export.data

import com.google.gson.annotations.SerializedName

/** Trial time left for a game (/api/v2/game_time_remain): limited games carry the seconds left. */
class TrialGameRemainResp {
    @JvmField @SerializedName("is_limit") var limit: Boolean = false
    @JvmField @SerializedName("limit_time") var limitTime: Int? = null

    fun isLimit(): Boolean = limit

    fun getLimitTime(): Int? = limitTime
}
