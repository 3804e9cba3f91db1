/*
 * Starts an upgrade check when a game screen opens. It listens to both fragment and activity
 * lifecycle events. When a GameFragment attaches, or an activity whose class name contains one of
 * six fixed play-screen names is created, it sets upgradeShown and passes the activity to the
 * controller's checkUpgrade. All the other activity callbacks are empty.
 */
package app.mini.ui

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.base.activity.GameFragment
import com.netease.android.cloudgame.utils.getActivityFromContext

/**
 * 界面监听器
 */
internal class ActivityWatcher(val controller: UpgradeDialogController) : FragmentManager.FragmentLifecycleCallbacks(),
    Application.ActivityLifecycleCallbacks {
    var active = true
    private var upgradeShown = false

    /**
     * The activity is resolved from the attach context, so a check runs on every GameFragment
     * attach, including repeated ones.
     */
    override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
        if (f is GameFragment) {
            upgradeShown = true
            controller.checkUpgrade(context.getActivityFromContext())
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        // A null activity returns before any check. The test uses contains rather than equality,
        // so any class name that includes one of these strings also starts a check.
        val name = activity?.javaClass?.name ?: return
        if (name.contains("com.netease.android.cloudgame.gaming.GameActivity")
            || name.contains("com.netease.android.cloudgame.gaming.RuntimeActivity")
            || name.contains("com.netease.android.cloudgame.gaming.MobileActivity")
            || name.contains("com.netease.haima.HMPlayActivity")
            || name.contains("com.netease.redfinger.RFPlayActivity")
            || name.contains("com.netease.android.cloudgame.plugin.acg.ACGActivity")
        ) {
            upgradeShown = true
            controller.checkUpgrade(activity)
        }
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}
}
