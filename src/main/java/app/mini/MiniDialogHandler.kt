package app.mini

import android.app.Activity
import app.util.ActionCallback
import app.plugin.PluginModule

interface MiniDialogHandler : PluginModule {
    fun showDialog(activity: Activity, message: String?, positive: ActionCallback?, negative: ActionCallback?, autoClose: Int?)
    /** Offers more play time (the recharge products); [done] runs when the user is through. */
    fun showGamingTime(activity: Activity, source: String, done: ActionCallback)
}
