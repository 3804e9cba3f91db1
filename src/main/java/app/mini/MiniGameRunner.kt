/*
 * Runner contract: set a URL, start, stop, mute, and register message listeners.
 */
package app.mini

import app.plugin.PluginModule

interface MiniGameRunner : PluginModule {
    fun start()
    fun setUrl(url: String)
    fun isRunning(): Boolean
    fun setMuted(muted: Boolean)
    fun addListener(listener: MiniMessageHandler)
    fun removeListener(listener: MiniMessageHandler)
    fun stop()
}
