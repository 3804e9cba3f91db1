/*
 * Success handler for syncGroupMap. It stores only the keys listed for each group, taken from that
 * group's object in the response, into the group's cg_setting_<group> file. A group absent from
 * the response leaves its file untouched. The caller's callback gets the raw body on the main
 * thread only if the whole loop finishes without an exception.
 */
package com.netease.android.cloudgame.config

import app.log.Logger
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.optStringFallback
import org.json.JSONObject

class GroupMapSuccess(private val groupMap: Map<String, List<String>>, private val callback: SimpleHttp.ResultCallback<String>?) : SimpleHttp.SuccessCallback<String> {
    override fun onSuccess(content: String) {
        try {
            val json = JSONObject(content)
            for ((group, keys) in groupMap) {
                json.optJSONObject(group)?.let { groupJson ->
                    val edit = CustomizeSettings.getPrefs(group).edit()

                    for (spKey in keys) {
                        val spValue = groupJson.optStringFallback(spKey, null)
                        Logger.info("CustomizeSettingsV2", "syncGroupMap, spKey = $spKey, spValue = $spValue")
                        edit.putString(spKey, spValue)
                    }
                    // Each group is applied on its own, so a parse failure in a later group keeps
                    // the groups already written.
                    edit.apply()
                }
            }
            // This is skipped when parsing throws, so a failed parse leaves callback without any
            // result.
            CGApp.getMainHandler().post { callback?.onResult(content) }
        } catch (e: Exception) {
            Logger.error("CustomizeSettingsV2", "syncGroupMap parse error, $e")
        }
    }
}
