/*
 * On success, turns the answer into the entry's value, so the shared SettingsEntry holds it too,
 * and writes it to the group's prefs under the entry's key.
 */
package base.cloud.app.core.settings

import com.netease.android.cloudgame.config.CustomizeSettings
import com.netease.android.cloudgame.network.SimpleHttp
import org.json.JSONObject

/** Stores the answered value of one setting in its group's prefs (answer {"value": ...} or the raw value). */
class SettingsResultHandler(private val entry: SettingsEntry) : SimpleHttp.SuccessCallback<String> {
    override fun onSuccess(t: String?) {
        // {"value":"on"} gives "on"; plain text, or JSON without "value", keeps the raw answer; a
        // null answer fails inside runCatching and stays null.
        entry.value = runCatching { JSONObject(t!!).optString("value", t) }.getOrDefault(t)
        CustomizeSettings.getPrefs(entry.group).edit().putString(entry.key, entry.value).apply()
    }
}
