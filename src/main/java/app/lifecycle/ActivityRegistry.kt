/*
 * A lifecycle callback that acts only in onActivityDestroyed. There it records the destroyed
 * activity's class name and schedules an ActivityLeakChecker for it on the main handler 10 s
 * later. The other callbacks are empty.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.netease.android.cloudgame.application.CGApp
import java.util.WeakHashMap

/** Watches destroyed activities; one still held 10 s after onDestroy is logged as a leak. */
object ActivityRegistry : Application.ActivityLifecycleCallbacks {
    @JvmField val instance = this
    /**
     * Weak keys: an entry disappears once its activity is collected, so the map itself never keeps
     * an activity alive.
     */
    val leaks = WeakHashMap<Activity, String>()

    override fun onActivityDestroyed(activity: Activity) {
        leaks[activity] = activity.componentName.className
        CGApp.getMainHandler().postDelayed(ActivityLeakChecker(activity), 10_000L)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
