/*
 * Static wrappers over one preferences file, so Java and Kotlin callers share the same keys
 * without holding a SharedPreferences.
 */
package app.settings

import android.content.SharedPreferences
import com.netease.android.cloudgame.application.CGApp

/** App-wide key/value flags kept in one preferences file. */
object PrefUtil {

    /**
     * Fetched on each access; mode 0 is MODE_PRIVATE, and Android hands back the same cached
     * instance for the same name.
     */
    private val prefs: SharedPreferences
        get() = CGApp.getContext().getSharedPreferences("cg_pref_util", 0)

    @JvmStatic
    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    @JvmStatic
    fun getString(key: String, def: String?): String? = prefs.getString(key, def)

    @JvmStatic
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()
}
