/*
 * Resource contract keyed by nullable names. It can clear resources and check whether they exist
 * or are ready. Loading takes optional listeners and an Activity and returns a PermissionResult.
 */
package app.mini

import android.app.Activity
import app.plugin.PluginModule

interface MiniResourceManager : PluginModule {
    fun clearResource(name: String?)
    fun isResourceReady(name: String?): Boolean
    fun loadResource(tag: String?, listener: MiniEventCallback?, callback: PermissionResultListener?, activity: Activity?): PermissionResult
    fun hasResource(name: String?): Boolean
}
