/*
 * Plain data. Gson maps the annotated fields from snake_case keys and the others by their own
 * names; keys absent from the JSON leave the defaults.
 */
package com.netease.android.cloudgame.gaming.data

import com.google.gson.annotations.SerializedName
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp

/** A game as /api/v2/games/{code} answers it, plus what the launch checks add. */
class GameInfo {
    @JvmField @SerializedName("game_code") var gameCode: String? = null
    @JvmField @SerializedName("game_name") var gameName: String? = null
    @JvmField @SerializedName("game_type") var gameType: String? = null
    @JvmField var tags: List<String>? = null
    @JvmField @SerializedName("only_coin") var isOnlyCoin: Boolean = false
    @JvmField @SerializedName("time_free") var timeFree: Boolean = false
    @JvmField @SerializedName("quality_config") var qualityConfig: QualityConfig? = null
    /**
     * Has no SerializedName, so Gson fills it only from a key named useLowQuality.
     */
    @JvmField var useLowQuality: Boolean = false
    /** The game reads the accelerometer (ShakeHandler). */
    @JvmField @SerializedName("shake_enabled") var shakeEnabled: Boolean = false
    @JvmField var trialRemain: TrialGameRemainResp? = null
    /** The PC menu may show the account's message (VIP state) for this game. */
    @JvmField @SerializedName("menu_flag") var menuFlag: Boolean = false

    fun isTimeFree(): Boolean = timeFree

    /**
     * Filled from the nested quality_config object. When that key is absent, qualityConfig stays
     * null, so callers must check it before reading its flags.
     */
    class QualityConfig {
        @JvmField @SerializedName("allow_quality_choice") var allowQualityChoice: Boolean = false
        @JvmField @SerializedName("bluray_enabled") var blurayEnabled: Boolean = false
    }
}
