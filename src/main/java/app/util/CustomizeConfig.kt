/*
 * Downloads per-group text settings from the server and stores them in a private SharedPreferences
 * file. sync sends every group name in one request, and the success callback writes each listed
 * key as group_key. getCustomConfig reads them back, so values only appear after a sync has
 * succeeded. Until then the caller's default is used.
 */
package app.util

import android.content.Context
import app.api.ApiPaths
import app.log.Logger
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.config.GroupMapFailure
import com.netease.android.cloudgame.config.GroupSettingsRequest
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.optStringFallback
import org.json.JSONObject

/**
 * 配置Key命名规则：
 *  分组名 + "_" + 字段Key
 */
object CustomizeConfig {
    /**
     * This map decides both which groups are requested and which keys are stored. A key the server
     * sends that is not listed here is ignored.
     */
    private val configGroups = hashMapOf<String, List<String>>(
        "PCgame_free_time" to listOf(
            "exhausted_in_game_first",
            "exhausted_in_game_free",
            "exhausted_in_game_paid",
            "exitcloudpc_nodrive",
            "usehigh_nocoin"
        ),
        "game_free_time" to listOf(
            "exhausted_in_game_background",
            "exhausted_in_game_button1",
            "exhausted_in_game_button2"
        ),
        "hang_up_function_failure" to listOf(
            "hang_up_function_failure_text",
            "hang_up_function_failure_button1",
            "hang_up_function_failure_button2"
        ),
        "exitgame_room_recommend" to listOf("time"),
        "pop_up_window" to listOf("introduction"),
        "game_free_time_threebuttons" to listOf(
            "exhausted_in_game_background",
            "exhausted_in_game_button1",
            "exhausted_in_game_button2",
            "exhausted_in_game_button2_mark"
        ),
        "special_gamecode" to listOf("netinfo_display"),
        "lite_video_download" to listOf("max_bandwidth_percent"),
        "generic_config" to listOf("benchmark_config")
    )

    private val preferences = CGApp.getApplicationContext().getSharedPreferences("cg_customize_settings_config", Context.MODE_PRIVATE)

    /**
     * Fetches the listed keys of each group from the server and stores them under group_key. A
     * group missing from the answer keeps its stored values; a key missing from its group is
     * removed.
     */
    fun sync() {
        val request = GroupSettingsRequest(ApiPaths.getUrl("/api/v1/group-customize-settings"))
        // The group names are sent as a list. Their order follows HashMap iteration, so it is not
        // fixed.
        request.params["groups"] = ArrayList(configGroups.keys)
        request.successCallback = SimpleHttp.SuccessCallback { content ->
            try {
                val json = JSONObject(content)
                // All groups are written through one editor. If parsing throws before apply, none
                // of the changes from that response are stored.
                val edit = preferences.edit()
                for ((group, keys) in configGroups) {
                    val values = json.optJSONObject(group) ?: continue
                    // Example: group "pop_up_window" with key "introduction" is stored as
                    // "pop_up_window_introduction".
                    for (key in keys) edit.putString("${group}_${key}", values.optStringFallback(key, null))
                }
                // apply writes to disk asynchronously, and later reads in this process see the new
                // values right away.
                edit.apply()
            } catch (e: Exception) {
                Logger.error("CustomizeConfig", "sync parse error, $e")
            }
        }
        request.failureCallback = GroupMapFailure
        SimpleHttp.dispatcher.enqueue(request)
    }

    fun getCustomConfig(group: String, key: String, default: String): String {
        // Returns the default when the key was never synced or was removed. Example:
        // getCustomConfig("exitgame_room_recommend", "time", "0") reads
        // "exitgame_room_recommend_time".
        return preferences.getString("${group}_${key}", default) ?: default
    }
}
