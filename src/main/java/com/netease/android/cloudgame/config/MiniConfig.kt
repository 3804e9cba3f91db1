/*
 * Holds mini-platform configuration in one preferences file, cg_mini_config, under keys of the
 * form "<group>_<key>". Typed getters read those values with defaults, and the named feature
 * getters read the "mini" group. syncFromServer starts two requests: a recharge query, whose
 * result sets hasMicroConfigs, and a micro_configs fetch, whose body replaces the stored entries.
 * A shared countdown starting at 2 runs onFinish once both requests have reported, whether they
 * succeeded or failed.
 */
package com.netease.android.cloudgame.config

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import app.api.ApiPaths
import app.log.Logger
import app.core.ServiceLocator
import app.mini.MiniPlatformManager
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.R
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey
import com.netease.android.cloudgame.utils.getStringRes
import com.netease.android.cloudgame.utils.optStringFallback
import kotlin.jvm.internal.Ref
import org.json.JSONObject

object MiniConfig {

    @JvmField var initialized = false
    /**
     * Set by NonEmptyListSuccess to whether the recharge query returned any items. It stays true
     * until that query answers.
     */
    var hasMicroConfigs = true

    fun getPrefs(): SharedPreferences {
        return CGApp.getContext().getSharedPreferences("cg_mini_config", Context.MODE_PRIVATE)
    }

    fun getRawString(group: String, key: String): String? {
        return getPrefs().getString("${group}_$key", null)
    }

    fun getStringOrDefault(group: String, key: String, defValue: String): String {
        return getPrefs().getString("${group}_$key", defValue) ?: defValue
    }

    /**
     * Unlike getStringOrDefault, a stored empty string also yields defValue.
     */
    fun getNonEmptyString(group: String, key: String, defValue: String): String {
        return getPrefs().getString("${group}_$key", defValue)?.takeIf { it.isNotEmpty() } ?: defValue
    }

    /**
     * An empty or missing value returns defValue. Otherwise toBoolean is true only for "true" in
     * any case, so "TRUE" gives true and "yes" or "1" give false.
     */
    fun getBoolean(group: String, key: String, defValue: Boolean): Boolean {
        val value = getRawString(group, key)
        return (if (TextUtils.isEmpty(value)) null else value?.toBoolean()) ?: defValue
    }

    fun getFreeTimeName(): String {
        return getNonEmptyString("mini", "free_time_name", getStringRes(R.string.common_free_time))
    }

    fun getFeeTimeName(): String {
        return getNonEmptyString("mini", "fee_time_name", getStringRes(R.string.common_mini_ncg_time))
    }

    fun getVipTimeName(): String {
        return getNonEmptyString("mini", "vip_time_name", getStringRes(R.string.common_mini_unlimited_play_membership))
    }

    fun isBluRayEnabled(): Boolean {
        return getBoolean("mini", "blu_ray_switch", false)
    }

    /**
     * Returns false whenever the last recharge query came back empty, regardless of the stored
     * switch.
     */
    fun isSupportTimeEnabled(): Boolean {
        return hasMicroConfigs && getBoolean("mini", "support_time_switch", true)
    }

    fun isSpeedTestTipsEnabled(): Boolean {
        return getBoolean("mini", "speed_test_tips_switch", false)
    }

    fun syncFromServer(group: String, onFinish: Runnable?) {
        // onFinish runs once both the recharge query and the config request have finished
        val countdown = Ref.IntRef()
        countdown.element = 2
        val countdownRunnable = CountdownRunnable(countdown, onFinish)
        val callback = NonEmptyListSuccess<List<*>>(countdownRunnable)
        // Recharge success and failure each tick the countdown once, through NonEmptyListSuccess
        // or QueryFailure mode 0.
        SimpleHttp.getRechargeApi().queryRecharges(callback, QueryFailure(0, countdownRunnable))

        val request = MicroConfigRequest(ApiPaths.getUrl("/api/v2/micro_configs"))
        val gameId = ServiceLocator.get(MiniPlatformManager::class.java).getConfig(
            ConfigKey.GAME_ID
        )
        request.params.put("game_id", gameId)
        val channel = ServiceLocator.get(MiniPlatformManager::class.java).getConfig(
            ConfigKey.APP_CHANNEL
        )
        request.params.put("app_channel", channel)
        request.successCallback = SimpleHttp.SuccessCallback { content ->
            try {
                val edit = CGApp.getContext().getSharedPreferences("cg_mini_config", Context.MODE_PRIVATE).edit()
                // Clearing wipes the whole file, including keys stored under other group prefixes.
                // Only keys present in this response survive.
                edit.clear()
                val json = JSONObject(content)
                json.keys().forEach { key ->
                    val spKey = "${group}_$key"
                    val spValue = json.optStringFallback(key, null)
                    Logger.info("MiniConfig", "syncFromServer, spKey = $spKey, spValue = $spValue")
                    edit.putString(spKey, spValue)
                }
                // The config request ticks the countdown on the UI thread even after a parse
                // error, so onFinish still fires once the recharge query also reports.
                edit.apply()
            } catch (e: Exception) {
                Logger.error("MiniConfig", "syncFromServer parse error, $e")
            }
            CGApp.runOnUiThread { countdownRunnable.run() }
        }
        // Mode 1 marks this as the config-request failure. It logs and ticks the same countdown.
        request.failureCallback = QueryFailure(1, countdownRunnable)
        SimpleHttp.dispatcher.enqueue(request)
    }
}
