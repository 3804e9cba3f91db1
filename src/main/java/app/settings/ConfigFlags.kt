package app.settings

import android.content.Context
import android.content.SharedPreferences
import com.netease.android.cloudgame.application.CGApp

/** Local flags of the mini app kept in the preferences file cg_mini_local. */
object ConfigFlags {
    @JvmStatic var prefs: SharedPreferences? = null

    private fun store(): SharedPreferences =
        prefs ?: CGApp.getContext().getSharedPreferences("cg_mini_local", Context.MODE_PRIVATE)

    @JvmStatic fun isFlagSet(name: String): Boolean = store().getBoolean(name, false)

    @JvmStatic fun getLong(context: Context, key: String): Long = store().getLong(key, 0L)
}
