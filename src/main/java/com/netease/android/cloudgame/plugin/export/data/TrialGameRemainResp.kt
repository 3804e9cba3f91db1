/*
 * Gson model of a game's trial time: a limit flag with the seconds left and a daily-allowance flag
 * with its total, each with a message from the server. The Java-style getters only return the
 * fields.
 */
package com.netease.android.cloudgame.plugin.export.data

import com.google.gson.annotations.SerializedName

/** Trial time left for a game (/api/v2/game_time_remain): limited games carry the seconds left. */
class TrialGameRemainResp {
    @JvmField @SerializedName("is_limit") var limit: Boolean = false
    /**
     * Nullable, so an absent limit time reads as null rather than 0.
     */
    @JvmField @SerializedName("limit_time") var limitTime: Int? = null

    /** A daily free allowance: its seconds, and the texts the server words for both cases. */
    @JvmField @SerializedName("is_daily") var daily: Boolean = false
    /**
     * Also nullable, so a missing total can be told from a total of 0.
     */
    @JvmField @SerializedName("total_free_time") var totalFreeTime: Int? = null
    @JvmField @SerializedName("daily_message") var dailyMessage: String? = null
    @JvmField @SerializedName("limit_message") var limitMessage: String? = null

    fun isLimit(): Boolean = limit
    fun isDaily(): Boolean = daily
    fun getTotalFreeTime(): Int? = totalFreeTime
    fun getDailyMessage(): String? = dailyMessage
    fun getLimitMessage(): String? = limitMessage

    fun getLimitTime(): Int? = limitTime
}
