/*
 * Starts play from an Activity, reporting through MiniStartCallback, and reports whether it is
 * playing.
 */
package app.mini

import android.app.Activity
import app.plugin.PluginModule

interface MiniPlayListener : PluginModule {
    fun startPlay(context: Activity, callback: MiniStartCallback)
    fun isPlaying(): Boolean
}
