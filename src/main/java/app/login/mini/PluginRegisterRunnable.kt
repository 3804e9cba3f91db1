package app.login.mini

import app.dialog.PluginDialogHandler
import app.event.EventBus2
import app.event.EventBusHolder

/**
 * 将 PluginDialogHandler 注册到全局事件总线
 */
object PluginRegisterRunnable : Runnable {
    override fun run() {
        val dialogHandler = PluginDialogHandler()
        (EventBusHolder.eventBus as EventBus2).register(dialogHandler)
    }
}
