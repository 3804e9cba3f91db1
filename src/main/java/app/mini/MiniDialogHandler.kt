package app.mini

import android.app.Activity
import app.util.ActionCallback
import app.plugin.PluginModule

interface MiniDialogHandler : PluginModule {
    fun showDialog(activity: Activity, message: String?, positive: ActionCallback?, negative: ActionCallback?, autoClose: Int?)
}
