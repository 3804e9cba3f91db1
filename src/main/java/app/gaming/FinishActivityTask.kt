/*
 * Runnable handed to the game exit call, which finishes the activity only if it is still alive.
 */
package app.gaming

import android.app.Activity
import com.netease.android.cloudgame.utils.isActivityAlive

class FinishActivityTask(private val activity: Activity) : java.lang.Runnable {
    override fun run() {
        if (isActivityAlive(activity)) {
            activity.finish()
        }
    }
}
