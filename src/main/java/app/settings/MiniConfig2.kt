/*
 * Typed reads and writes over the cg_mini_v1_config preferences, where every entry is a string
 * stored under group + "_" + key, e.g. group mini and key free_model become mini_free_model.
 * Booleans and ints are parsed from those strings on each read, so the "true"/"false" text
 * putBoolean writes round-trips through getBoolean. The string getters differ only in how they
 * treat empty values, and the feature flags are thin wrappers that fix group mini, a key and a
 * default.
 */
package app.settings

import android.text.TextUtils
import com.netease.android.cloudgame.application.CGApp

object MiniConfig2 {

    fun getApkGameOfficeUrl(): String {
        if (getBoolean("mini", "match_app_channel", false)) {
            getBoolean("mini", "match_app_key", false)
        }
        return getString3("mini", "apk_game_office_url", "")
    }

    @JvmStatic
    fun getApkPackage(): String {
        if (getBoolean("mini", "match_app_channel", false)) {
            getBoolean("mini", "match_app_key", false)
        }
        return getString3("mini", "apk_package", "")
    }

    /**
     * Parsing ignores case and gives true only for "true": a stored "1" or "yes" reads false, not
     * defValue; defValue applies only when the key is missing or empty.
     */
    fun getBoolean(group: String, key: String, defValue: Boolean): Boolean {
        val raw = getRawString(group, key)
        return if (!TextUtils.isEmpty(raw)) {
            try {
                raw!!.toBoolean()
            } catch (e: NumberFormatException) {
                defValue
            }
        } else defValue
    }

    fun getInt(group: String, key: String, defValue: Int): Int {
        return getIntOrNull(group, key) ?: defValue
    }

    /**
     * E.g. "12" gives 12, while "abc", an empty value or a missing key give null.
     */
    fun getIntOrNull(group: String, key: String): Int? {
        val raw = getRawString(group, key)
        return if (!TextUtils.isEmpty(raw)) {
            try {
                raw!!.toInt()
            } catch (e: NumberFormatException) {
                null
            }
        } else null
    }

    fun getSmallPlayToast(): String {
        return getString3("mini", "smallplay_toast", "")
    }

    fun getQualityRequired(): String {
        return getNonEmptyString("mini", "quality_required", "low")
    }

    fun getReconnectSuccessText(): String {
        return getString3("mini", "reconnect_success_text", "")
    }

    val preferences: android.content.SharedPreferences
        get() {
            return CGApp.getContext().getSharedPreferences("cg_mini_v1_config", android.content.Context.MODE_PRIVATE)
        }

    /**
     * Null when the key was never stored.
     */
    fun getRawString(group: String, key: String): String? {
        return preferences.getString("$group$SP_SPLIT$key", null)
    }

    /**
     * A stored empty string is returned as is; only a missing key yields defValue.
     */
    fun getString3(group: String, key: String, defValue: String): String {
        return preferences!!.getString("$group$SP_SPLIT$key", defValue) ?: defValue
    }

    /**
     * Unlike getString3, an empty stored value also falls back, e.g. quality_required stored as ""
     * reads "low".
     */
    fun getNonEmptyString(group: String, key: String, defValue: String): String {
        val value = preferences!!.getString("$group$SP_SPLIT$key", defValue)
        return if (value != null && !value.isEmpty()) {
            value
        } else defValue
    }

    fun getWifiConnectSuccessText(): String {
        return getString3("mini", "wifi_connect_success_text", "")
    }

    val isFreeModel: Boolean
        get() = getBoolean("mini", "free_model", false)

    val isMinPacketLossLimitSwitch: Boolean
        get() = getBoolean("mini", "min_packet_loss_limit_switch", false)

    fun isMinLatencyLimitSwitch(): Boolean {
        return getBoolean("mini", "min_latency_limit_switch", false)
    }

    /**
     * On only for a stored integer 1; "true" or "2" read as off.
     */
    fun isAutoImageQualityOn(): Boolean {
        val value = getIntOrNull("mini", "auto_image_quality")
        return value != null && value == 1
    }

    fun isFreeGuidedPayToastSwitch(): Boolean {
        return getBoolean("mini", "free_guided_pay_toast_switch", false)
    }

    /**
     * With no threshold stored the limit is Int.MAX_VALUE, so the answer is false; with "300"
     * stored, versionCode 305 passes and 299 fails.
     */
    fun isFullSpeedDownloadAllowed(): Boolean {
        return CGApp.getAppInfo().versionCode >= getInt("mini", "full_speed_download_android", Int.MAX_VALUE)
    }

    fun isMemberGuidedPayToastSwitch(): Boolean {
        return getBoolean("mini", "member_guided_pay_toast_switch", false)
    }

    fun isVipTimeGuidedPayToastSwitch(): Boolean {
        return getBoolean("mini", "viptime_guided_pay_toast_switch", false)
    }

    /**
     * Defaults to true when unset; a stored "1" still reads false.
     */
    val isMPayTimeSwitch: Boolean
        get() = getBoolean("mini", "m_pay_time_switch", true)

    /**
     * Substring match, so "ball,menu" turns on both this and isRestartEnabled.
     */
    val isRestartGameBall: Boolean
        get() = getString3("mini", "restart_game_switch", "").contains("ball")

    val isVipSubscriptionSwitch: Boolean
        get() = getBoolean("mini", "vip_subscription_switch", true)

    const val SP_SPLIT = "_"

    /**
     * Writes the flag as the string "true" or "false", the form getBoolean reads back.
     */
    fun putBoolean(group: String, key: String, value: Boolean) {
        preferences!!.edit().putString("$group$SP_SPLIT$key", value.toString()).apply()
    }

    fun putString2(group: String, key: String, value: String) {
        preferences!!.edit().putString("$group$SP_SPLIT$key", value).apply()
    }

    interface LoginDisableCallback {
        fun onResult(isDisable: Boolean)
    }

    /**
     * Same result as getNonEmptyString, but null instead of a default.
     */
    fun getStringOrNull(group: String, key: String): String? = getRawString(group, key)?.takeIf { it.isNotEmpty() }

    fun getString(group: String, key: String, defValue: String): String = getStringOrNull(group, key) ?: defValue

    /** Whether the launcher starts a game even when the latency (or the packet loss) test fails. */
    fun isLatencyIgnored(): Boolean = !isMinLatencyLimitSwitch()

    /**
     * True when the packet loss limit switch is off or unset.
     */
    fun isPacketLossIgnored(): Boolean = !isMinPacketLossLimitSwitch

    @JvmStatic
    fun getDownloadUrl(): String = getApkGameOfficeUrl()

    fun getDownloadVersion(): String = getString3("mini", "apk_version", "")

    fun isLowQualityOnBadNetwork(): Boolean = getBoolean("mini", "low_quality_on_bad_network", false)

    fun isPaySupported(): Boolean = getBoolean("mini", "pay_supported", false)

    fun isFreeBluray(): Boolean = getBoolean("mini", "free_bluray", false)

    /** Top toasts the game drops: phone time ran out, phone card ran out, PC time ran out. */
    fun skipMobileTimeExhaustedToast(): Boolean = getBoolean("mini", "skip_mobile_time_exhausted_toast", false)

    fun skipMobileCardExhaustedToast(): Boolean = getBoolean("mini", "skip_mobile_card_exhausted_toast", false)

    fun skipPcTimeExhaustedToast(): Boolean = getBoolean("mini", "skip_pc_time_exhausted_toast", false)

    /** The menu offers restart when restart_game_switch names "menu" (as "ball" does for the ball). */
    fun isRestartEnabled(): Boolean = getString3("mini", "restart_game_switch", "").contains("menu")

    /** Text shown once before the first picture-in-picture; empty: none. */
    fun getPipTips(): String = getString3("mini", "smallplay_tips", "")
}
