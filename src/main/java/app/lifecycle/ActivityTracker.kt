/*
 * Tracks activities through Application lifecycle callbacks, which fire only once this object is
 * registered on the Application. Create and destroy keep an ordered map of live activities. Resume
 * and stop keep a set of hash codes that decides whether the app is in the foreground. When that
 * set goes from empty to non-empty, or back, the foreground flag flips and an APP_FOREGROUND or
 * APP_BACKGROUND event goes on the bus. The event carries the component name of the activity that
 * caused the change.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.event.EventBusHolder
import app.log.Logger2
import com.netease.android.cloudgame.lifecycle.LifecycleEvent

object ActivityTracker : Application.ActivityLifecycleCallbacks {

    /**
     * LinkedHashMap keeps creation order, so the last key is the newest activity not yet
     * destroyed.
     */
    val createdActivities = LinkedHashMap<Activity, String>()

    /**
     * Volatile so other threads reading isForeground see the latest value written by the lifecycle
     * callbacks.
     */
    @Volatile
    private var _isForeground = false
    val isForeground: Boolean
        get() = _isForeground
    // hash codes of activities resumed and not yet stopped
    private val resumedActivityHashes = HashSet<Int>()

    fun finishAllActivities() {
        Logger2.info("ActivityLifecycle", "clear ${createdActivities.size} activity")
        // Activities already finishing are skipped. Entries are not removed here;
        // onActivityDestroyed drops each one later.
        createdActivities.forEach {
            if (!it.key.isFinishing) {
                it.key.finish()
            }
        }
    }

    /**
     * Returns null when no created activity is still tracked.
     */
    fun getLastCreatedActivity(): Activity? {
        return createdActivities.keys.lastOrNull()
    }

    fun isActivityAlive(activity: Activity?): Boolean {
        return activity != null && !activity.isFinishing && !activity.isDestroyed
    }

    override fun onActivityCreated(activity: Activity?, bundle: Bundle?) {
        activity?.let {
            Logger2.info("ActivityLifecycle", "${activity.componentName} activity created")
            createdActivities[it] = it.componentName.className
        }
    }

    override fun onActivityStarted(activity: Activity?) {
        activity?.let {
            Logger2.info("ActivityLifecycle", "${activity.componentName} activity start")
        }
    }

    override fun onActivityResumed(activity: Activity?) {
        activity?.let {
            Logger2.info("ActivityLifecycle", "${activity.componentName} activity resume")
            // Checked before adding, so only a resume into an empty set counts as entering the
            // foreground. Resuming B while A is still in the set posts nothing.
            if (resumedActivityHashes.isEmpty()) {
                _isForeground = true
                EventBusHolder.bus.post(
                    LifecycleEvent(LifecycleEvent.EventType.APP_FOREGROUND).apply {
                        componentName = it.componentName
                    })
            }
            resumedActivityHashes.add(it.hashCode())
        }
    }

    override fun onActivityPaused(activity: Activity?) {
        activity?.let {
            Logger2.info("ActivityLifecycle", "${activity.componentName} activity pause")
        }
    }

    override fun onActivityStopped(activity: Activity?) {
        activity?.let {
            Logger2.info("ActivityLifecycle", "${activity.componentName} activity stop")
            // Using stop rather than pause matters here. During a switch the new activity resumes
            // before the old one stops, so the set never empties in between. With {A, B}, stopping
            // A leaves {B} and posts nothing; stopping B then posts APP_BACKGROUND.
            resumedActivityHashes.remove(it.hashCode())
            if (resumedActivityHashes.isEmpty()) {
                _isForeground = false
                EventBusHolder.bus.post(LifecycleEvent(LifecycleEvent.EventType.APP_BACKGROUND).apply {
                    componentName = it.componentName
                })
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity?, bundle: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity?) {
        activity?.let {
            Logger2.info("ActivityLifecycle", "${activity.componentName} activity destroyed")
            // Once removed, finishAllActivities and getLastCreatedActivity no longer see this
            // activity.
            createdActivities.remove(it)
        }
    }
}
