package com.netease.android.cloudgame.config

import android.content.Context
import app.log.Logger
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.optStringFallback
import org.json.JSONObject

/**
 * Success handler that copies every top-level key of the response into cg_mini_v1_config as
 * "<keyPrefix>_<key>". It does not clear existing entries, so keys absent from the response keep
 * their old values. A parse error is logged, and onFinish, when present, is still posted to the UI
 * thread afterwards.
 */
class MiniV1SyncFromServerCallback(private val keyPrefix: String, private val onFinish: Runnable?) : SimpleHttp.SuccessCallback<String> {
    override fun onSuccess(content: String) {
        try {
            val edit = CGApp.getContext().getSharedPreferences("cg_mini_v1_config", Context.MODE_PRIVATE).edit()
            val json = JSONObject(content)
            json.keys().forEach { key ->
                val spKey = "${keyPrefix}_$key"
                val spValue = json.optStringFallback(key, null)
                Logger.info("MiniV1Config", "syncFromServer, spKey = $spKey, spValue = $spValue")
                edit.putString(spKey, spValue)
            }
            edit.apply()
        } catch (e: Exception) {
            Logger.error("MiniV1Config", "syncFromServer parse error, $e")
        }
        onFinish?.also { callback ->
            CGApp.runOnUiThread { callback.run() }
        }
    }
}
