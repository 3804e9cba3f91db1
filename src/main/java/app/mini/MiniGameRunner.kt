package app.mini

import app.plugin.lifecycle.PluginLifecycle

interface MiniGameRunner : PluginLifecycle {
    fun start()
    fun setUrl(url: String)
    fun isRunning(): Boolean
    fun setMuted(muted: Boolean)
    fun addListener(listener: MiniMessageHandler)
    fun removeListener(listener: MiniMessageHandler)
    fun stop()
}
