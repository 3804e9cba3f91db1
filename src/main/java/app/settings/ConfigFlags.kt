package app.settings

import android.content.Context
import android.content.SharedPreferences
import com.netease.android.cloudgame.application.CGApp

/** Local flags of the mini app (prefs cg_mini_local), e.g. VINSTALL_FAILED / VLAUNCH_FAILED. */
object ConfigFlags {
    @JvmField val TABLE = this
    @JvmField val instance = this

    @JvmStatic
    val prefs: SharedPreferences
        get() = CGApp.getContext().getSharedPreferences("cg_mini_local", Context.MODE_PRIVATE)

    fun getFlag(name: String): Boolean = prefs.getBoolean(name, false)

    fun setFlag(name: String, value: Boolean) {
        prefs.edit().putBoolean(name, value).apply()
    }

    @JvmStatic fun isSet(name: String): Boolean = getFlag(name)

    @JvmStatic fun isFlagSet(name: String): Boolean = getFlag(name)
}
