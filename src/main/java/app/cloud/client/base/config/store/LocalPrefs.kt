/*
 * Reads and writes longs in the private "local_prefs" file; a missing key reads as 0, and apply()
 * saves in the background without waiting.
 */
package app.cloud.client.base.config.store

import android.content.Context
import com.netease.android.cloudgame.application.CGApp

/** Small local values (dates of "don't remind today" choices). */
object LocalPrefs {
    private val prefs get() = CGApp.getContext().getSharedPreferences("local_prefs", Context.MODE_PRIVATE)

    @JvmStatic
    fun getLong(key: String): Long = prefs.getLong(key, 0L)

    @JvmStatic
    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
}
