/*
 * Hooks a module can override: register runs at registration, reset and release do nothing by
 * default, and login is not skipped.
 */
package app.base

import app.plugin.PluginModule

/** Base of the plugin modules registered in app.core.ServiceLocator. */
abstract class BaseModule : PluginModule {
    /** Called once when the module is registered in ServiceLocator. */
    open fun register() {}

    open fun onReset() {}

    open fun onRelease() {}

    open fun shouldSkipLogin(): Boolean = false
}
