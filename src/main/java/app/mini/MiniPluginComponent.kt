package app.mini

import app.plugin.lifecycle.PluginLifecycle
import app.data.PluginService

interface MiniPluginComponent : PluginLifecycle {
    fun getVirtualAppService(): PluginService
}
