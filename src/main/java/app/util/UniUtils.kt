/*
 * The first call stores a random UUID under udid in the prefs file uni_udid using apply; later
 * calls return that stored value.
 */
package app.util

import android.content.Context
import com.netease.android.cloudgame.application.CGApp
import java.util.UUID

/** Device UDID the login SDK is given: made once and kept in the app's prefs. */
object UniUtils {
    @JvmStatic
    fun getDeviceUDID(): String {
        val prefs = CGApp.getContext().getSharedPreferences("uni_udid", Context.MODE_PRIVATE)
        return prefs.getString("udid", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("udid", it).apply()
        }
    }
}
