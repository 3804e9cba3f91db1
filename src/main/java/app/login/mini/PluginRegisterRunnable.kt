/*
 * Each run registers a new PluginDialogHandler instance on the shared event bus.
 */
package app.login.mini

import app.dialog.PluginDialogHandler
import app.event.EventBusHolder

/**
 * 将 PluginDialogHandler 注册到全局事件总线
 */
object PluginRegisterRunnable : Runnable {
    override fun run() {
        val dialogHandler = PluginDialogHandler()
        EventBusHolder.eventBus.register(dialogHandler)
    }
}
