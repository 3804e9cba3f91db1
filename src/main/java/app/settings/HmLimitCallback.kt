/*
 * Reads the string under "val" from a JSON response and logs it; malformed JSON is logged and
 * leaves the value null.
 */
package app.settings

import app.log.Logger
import com.netease.android.cloudgame.network.SimpleHttp
import org.json.JSONObject

object HmLimitCallback : SimpleHttp.StringCallback {

    override fun onSuccess(response: String) {
        var data: String? = null
        try {
            val dataObject = JSONObject(response)
            if (!dataObject.isNull("val")) {
                data = dataObject.optString("val")
            }
        } catch (e: Exception) {
            Logger.logException("CustomizeSettingsConfig", e)
        }
        Logger.debug("CustomizeSettingsConfig", "syncHMLimitFromServer, $data")
        // The conversion sits outside the try, so a non-numeric value throws to the caller of
        // onSuccess.
        if (data != null) {
            // 解析数值，非数字时抛出 NumberFormatException
            data.toInt()
        }
    }
}
