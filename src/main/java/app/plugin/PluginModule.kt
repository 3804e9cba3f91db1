package app.plugin

/** Marks an interface whose implementation is a plugin module kept in app.core.ServiceLocator. */
interface PluginModule
