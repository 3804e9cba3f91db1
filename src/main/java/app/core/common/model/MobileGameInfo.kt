/*
 * A Gson model mapping snake_case JSON keys to fields; keys absent from the JSON leave the strings
 * and counts null and needResetGame false.
 */
package app.core.common.model

import com.google.gson.annotations.SerializedName

/** The game's config for this app build (GET /api/v1/micro_configs): backgrounds, disclaimers, toasts, full package. */
class MobileGameInfo {
    @JvmField @SerializedName("package_name") var packageName: String? = null
    @JvmField @SerializedName("pad_bg") var padBg: String? = null
    @JvmField @SerializedName("phone_bg") var phoneBg: String? = null
    @JvmField @SerializedName("need_reset_game") var needResetGame: Boolean = false
    @JvmField @SerializedName("top_disclaimer") var topDisclaimer: String? = null
    @JvmField @SerializedName("bottom_disclaimer") var bottomDisclaimer: String? = null
    /**
     * The free-time values are nullable Int, so a missing value stays distinct from 0.
     */
    @JvmField @SerializedName("new_user_free_time") var newUserFreeTime: Int? = null
    @JvmField @SerializedName("new_user_toast") var newUserToast: String? = null
    @JvmField @SerializedName("daily_free_time") var dailyFreeTime: Int? = null
    @JvmField @SerializedName("daily_free_time_limit") var dailyFreeTimeLimit: Int? = null
    @JvmField @SerializedName("daily_toast") var dailyToast: String? = null

    /**
     * A null or empty value counts as no background.
     */
    fun hasPadBg(): Boolean = !padBg.isNullOrEmpty()
    fun hasPhoneBg(): Boolean = !phoneBg.isNullOrEmpty()
}
