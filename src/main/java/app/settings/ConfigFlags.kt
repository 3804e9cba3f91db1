/*
 * A Kotlin object with @JvmField and @JvmStatic members, so Java code reaches the flags without
 * INSTANCE. All reads and writes go through store(), which uses prefs when a caller has cached it
 * and otherwise asks the context for cg_mini_local each time; Store wraps the same calls for code
 * that wants an object.
 */
package app.settings

import android.content.Context
import android.content.SharedPreferences
import com.netease.android.cloudgame.application.CGApp

/** Local flags of the mini app (prefs cg_mini_local), e.g. VINSTALL_FAILED / VLAUNCH_FAILED. */
object ConfigFlags {
    /**
     * Both names point at the object itself, for Java callers written against either.
     */
    @JvmField val TABLE = this
    @JvmField val instance = this
    /** Set to keep the reconnect toasts quiet. */
    @JvmField var suppressToast = false
    /** Auto quality may be offered in the running game (the game screen turns it off). */
    @JvmField var enabled: Boolean = true

    /** Cached by the callers on first use. */
    @JvmStatic var prefs: SharedPreferences? = null

    private fun store(): SharedPreferences =
        prefs ?: CGApp.getContext().getSharedPreferences("cg_mini_local", Context.MODE_PRIVATE)

    @JvmStatic fun getInt(name: String, def: Int): Int = store().getInt(name, def)

    /**
     * Missing keys read as false; isSet and isFlagSet return exactly this.
     */
    fun getFlag(name: String): Boolean = store().getBoolean(name, false)

    fun setFlag(name: String, value: Boolean) {
        // apply() updates the in-memory prefs at once and writes to disk in the background.
        store().edit().putBoolean(name, value).apply()
    }

    @JvmStatic fun isSet(name: String): Boolean = getFlag(name)

    @JvmStatic fun isFlagSet(name: String): Boolean = getFlag(name)

    /**
     * Missing keys read as 0.
     */
    @JvmStatic fun getLong(context: Context, key: String): Long = store().getLong(key, 0L)

    /** The user picked auto quality in the running game's menu. */
    @JvmField var autoImageQuality = false

    /** Cached cg_mini_local prefs of the menus (set by the caller on first use). */
    @JvmField var sharedPrefs: SharedPreferences? = null

    /** Read and write the flags, e.g. ConfigFlags.store.putBoolean(key, value). */
    @JvmField val store = Store()

    class Store {
        fun getBoolean(key: String, def: Boolean): Boolean = store().getBoolean(key, def)
        fun putBoolean(key: String, value: Boolean) = store().edit().putBoolean(key, value).apply()
        fun putLong(key: String, value: Long) = store().edit().putLong(key, value).apply()
    }
}
