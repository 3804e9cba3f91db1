/*
 * Virtual app service contract: install and attach against the Application, initialize, and query
 * login and per-package install state. prepareLaunch and launch report through VirtualAppCallback
 * with a success flag and an integer code.
 */
package app.mini

import android.app.Application
import app.plugin.PluginModule

interface VirtualAppService : PluginModule {
    fun install(app: Application)
    fun attach(app: Application)
    fun onInit()
    fun prepareLaunch(packageName: String, callback: VirtualAppCallback?)
    fun isLoggedIn(): Boolean
    fun isInstalled(packageName: String): Boolean
    fun launch(packageName: String, callback: VirtualAppCallback?)
    interface VirtualAppCallback {
        fun onResult(success: Boolean, code: Int)
    }
}
