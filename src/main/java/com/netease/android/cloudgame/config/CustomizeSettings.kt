/*
 * Reads and syncs server-driven settings, kept as strings in one SharedPreferences file per group
 * named cg_setting_<group>. The getters read that file and fall back to a default when a value is
 * absent or, for getLong, unparsable. The sync methods post to the group-customize-settings
 * endpoint through SimpleHttp's dispatcher, and their success callbacks copy the returned group
 * objects into the same files, so later reads see the new values. syncGroup and syncGroupWithSync
 * copy every key the server returns, while syncGroupMap stores only the keys listed per group. The
 * caller's completion hook runs on the UI thread after storing.
 */
package com.netease.android.cloudgame.config

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import android.text.TextUtils
import app.api.ApiPaths
import app.log.Logger
import base.cloud.app.core.settings.GroupSyncRequest
import base.cloud.app.core.settings.SettingsEntry
import base.cloud.app.core.settings.SettingsErrorHandler
import base.cloud.app.core.settings.SettingsRequest
import base.cloud.app.core.settings.SettingsResultHandler
import base.cloud.app.core.settings.SilentErrorHandler
import app.util.AppUtils
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.optStringFallback
import org.json.JSONObject

object CustomizeSettings {
    @JvmField val instance = this

    /**
     * Maps a group name to the keys expected in it. Its shape matches the groupMap argument of
     * syncGroupMap.
     */
    val groupKeys = hashMapOf(
            "va" to listOf("enable", "blacklist_model", "blacklist_brand")
    )

    val miniGroupKeys = hashMapOf(
        "mini_start_game" to AppUtils.singletonList("ticket_resolution_enable")
    )

    fun getString(group: String, key: String): String? {
        return getPrefs(group).getString(key, null)
    }

    /**
     * Each group gets its own private preferences file, so keys only need to be unique within a
     * group.
     */
    fun getPrefs(group: String): SharedPreferences {
        return CGApp.getContext().getSharedPreferences("cg_setting_${group}", Context.MODE_PRIVATE)
    }

    fun getStringOrDefault(group: String, key: String, default: String): String {
        return getPrefs(group).getString(key, default) ?: default
    }

    /**
     * A missing or empty value returns defValue. A value that does not parse is logged and also
     * returns defValue. For example, "120" gives 120, while "12s" gives defValue.
     */
    fun getLong(group: String, key: String, defValue: Long): Long {
        val value = getString(group, key)
        return try {
            if (TextUtils.isEmpty(value)) null else value!!.toLong()
        } catch (e: NumberFormatException) {
            Logger.exception("CustomizeSettingsV2", e)
            null
        } ?: defValue
    }

    /**
     * Asynchronous sync that copies every key of the group's object in the response. A timeoutMs
     * of zero or less keeps the request's own timeout.
     */
    fun syncGroup(group: String, onFinish: Runnable? = null, timeoutMs: Int = 5000) {
        val request = GroupKeysRequest(ApiPaths.getUrl("/api/v1/group-customize-settings"))
        request.params["groups"] = AppUtils.singletonList(group)
        request.timeout = if (timeoutMs <= 0) request.timeout else timeoutMs
        request.successCallback = SimpleHttp.SuccessCallback { content ->
            try {
                JSONObject(content).optJSONObject(group)?.let { json ->
                    val editor = getPrefs(group).edit()
                    for (key in json.keys()) {
                        val value = json.optStringFallback(key, null)
                        Logger.info("CustomizeSettingsV2", "syncGroupKeys, key = $key, value = $value")
                        // If the value read is null, putString drops the key instead of storing an
                        // empty string.
                        editor.putString(key, value).apply()
                    }
                    editor.apply()
                }
            } catch (e: Exception) {
                Logger.error("CustomizeSettingsV2", "syncGroupKeys parse error, $e")
            }
            // This runs after any parse error is logged, so onFinish still fires when the body is
            // not valid JSON or lacks the group.
            CGApp.runOnUiThread { onFinish?.run() }
        }
        // On an HTTP failure, GroupKeysFailure calls onFinish so the caller is not left waiting.
        request.failureCallback = GroupKeysFailure(onFinish)
        SimpleHttp.dispatcher.enqueue(request)
    }

    /**
     * Same flow as syncGroup, but it commits the edits synchronously before onFinish is posted and
     * logs how long the round trip took.
     */
    fun syncGroupWithSync(group: String, onFinish: Runnable? = null, timeoutMs: Int = 5000) {
        val start = SystemClock.elapsedRealtime()
        val request = GroupSyncRequest(ApiPaths.getUrl("/api/v1/group-customize-settings"))
        request.params["groups"] = AppUtils.singletonList(group)
        request.timeout = if (timeoutMs <= 0) request.timeout else timeoutMs
        request.successCallback = SimpleHttp.SuccessCallback { content ->
            try {
                JSONObject(content).optJSONObject(group)?.let { json ->
                    val editor = getPrefs(group).edit()
                    for (key in json.keys()) {
                        val value = json.optStringFallback(key, null)
                        Logger.info("CustomizeSettingsV2", "syncGroupKeys, key = $key, value = $value")
                        editor.putString(key, value)
                    }
                    // commit() writes to disk before returning, so the values are already
                    // persisted when onFinish runs.
                    editor.commit()
                }
                Logger.info("CustomizeSettingsV2", "syncGroupKeys time = ${SystemClock.elapsedRealtime() - start}")
            } catch (e: Exception) {
                Logger.error("CustomizeSettingsV2", "syncGroupKeys parse error, $e")
            }
            CGApp.runOnUiThread { onFinish?.run() }
        }
        // Unlike syncGroup, the failure handler here is not given onFinish.
        request.failureCallback = SilentErrorHandler(null)
        SimpleHttp.dispatcher.enqueue(request)
    }

    /**
     * Requests every group named in groupMap in one call. GroupMapSuccess then stores only the
     * listed keys of each group and reports the raw body to callback.
     */
    fun syncGroupMap(groupMap: Map<String, List<String>>, callback: SimpleHttp.ResultCallback<String>?) {
        val groups = ArrayList<String>(groupMap.size)
        for ((k, _) in groupMap) {
            groups.add(k)
        }
        val request = GroupSettingsRequest(ApiPaths.getUrl("/api/v1/group-customize-settings"))
        request.params["groups"] = groups
        request.successCallback = GroupMapSuccess(groupMap, callback)
        request.failureCallback = GroupMapFailure
        SimpleHttp.dispatcher.enqueue(request)
    }

    /**
     * Fetches a single group/key setting. isAuth selects the v1 or v2 path, and group and key fill
     * its two %s slots in that order.
     */
    fun syncCustomizeSettingsWithDefaults(group: String, key: String, isAuth: Boolean = true, callback: SimpleHttp.ResultCallback<String>? = null, error: SimpleHttp.FailureCallback? = null) {
        val settingsEntry = SettingsEntry(group, key, null)
        val api_uri = ApiPaths.getUrl(if (isAuth) "/api/v1/customize-settings/%s/%s" else "/api/v2/customize-settings/%s/%s", group, key)
        val request = SettingsRequest(isAuth, group, key, api_uri)
        request.successCallback = SettingsResultHandler(settingsEntry)
        // The caller hears of the answer after it is stored.
        request.resultCallback = callback
        request.failureCallback = SettingsErrorHandler(error, group, key)
        SimpleHttp.dispatcher.enqueue(request)
    }
}
