/*
 * Exposes the VirtualAppService and the current AccountState to callers.
 */
package app.mini

import app.plugin.PluginModule
import app.mini.VirtualAppService

interface MiniPluginComponent : PluginModule {
    fun getVirtualAppService(): VirtualAppService
    fun getAccountState(): AccountState
}
