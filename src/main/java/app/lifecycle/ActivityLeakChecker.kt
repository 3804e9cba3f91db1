/*
 * When run, logs an error naming the activity and whatever ActivityRegistry's leaks map records as
 * leaking it, then removes that entry so a repeat run stays silent unless it is recorded again.
 */
package app.lifecycle

import android.app.Activity
import app.log.Logger2

class ActivityLeakChecker(val activity: Activity) : Runnable {
    override fun run() {
        if (ActivityRegistry.instance.leaks.containsKey(activity)) {
            Logger2.error(
                "ActivityLeakMonitor",
                "Found leak activity: ${activity.componentName.shortClassName}, leaked by: ${ActivityRegistry.instance.leaks[activity]}"
            )
            ActivityRegistry.instance.leaks.remove(activity)
        }
    }
}
