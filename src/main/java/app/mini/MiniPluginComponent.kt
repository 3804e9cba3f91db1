package app.mini

import app.plugin.PluginModule
import app.data.PluginService

interface MiniPluginComponent : PluginModule {
    fun getVirtualAppService(): PluginService
}
