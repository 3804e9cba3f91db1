/*
 * Copies each top-level key of the server's JSON answer into MiniConfig2 preferences under group +
 * SP_SPLIT + key, then calls onFinish whether or not parsing succeeded.
 */
package com.netease.android.cloudgame.config

import app.log.Logger2
import app.settings.MiniConfig2
import com.netease.android.cloudgame.network.SimpleHttp
import org.json.JSONObject

/** Stores the answer of /api/v1/micro_configs (a JSON object) as MiniConfig2 group [group], then runs [onFinish]. */
class MiniV1ConfigSyncFromServer(private val group: String, private val onFinish: Runnable?) : SimpleHttp.SuccessCallback<String> {
    override fun onSuccess(content: String?) {
        try {
            // A null body is read as an empty object, so nothing is written but onFinish still
            // runs.
            val json = JSONObject(content ?: "{}")
            val editor = MiniConfig2.preferences.edit()
            for (key in json.keys()) editor.putString(group + MiniConfig2.SP_SPLIT + key, json.optString(key))
            editor.apply()
        } catch (e: Exception) {
            Logger2.error("MiniConfig", e)
        }
        onFinish?.run()
    }
}
