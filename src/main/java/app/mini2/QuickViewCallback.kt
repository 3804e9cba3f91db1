/*
 * Receives the outcome of the mini play start that QuickFragment begins. Success finishes the host
 * activity. Failure falls back to the touch layout, records privacy agreement and reports entry
 * through the fragment.
 */
package app.mini2

import app.core.ServiceLocator
import app.core.AppCore
import app.mini.MiniPlatformManager
import app.mini.MiniStartCallback
import com.netease.android.cloudgame.activity.HomeActivity
import com.netease.android.cloudgame.plugin.export.interfaces.LoginImpl
import gaming.touch.ActivityUtils

class QuickViewCallback(val fragment: QuickFragment) : MiniStartCallback {
    override fun onStartSuccess() {
        QuickFragment.getHostActivity(fragment).finish()
    }

    override fun onStartFailed() {
        ActivityUtils.showTouchLayout(QuickFragment.getHostActivity(fragment))
        AppCore.onPrivacyAgree()
        val manager = ServiceLocator.get(MiniPlatformManager::class.java)
        val loginImpl = manager.getLoginImpl()
        // A delegate is fetched, stored on the activity and driven through its create and resume
        // steps only for the M_PAY login type with a HomeActivity host.
        if (loginImpl == LoginImpl.M_PAY) {
            val activity = fragment.requireActivity()
            if (activity is HomeActivity) {
                val homeActivity = activity as HomeActivity
                val activityDelegate = ServiceLocator.get(MiniPlatformManager::class.java).getActivityDelegate(fragment.requireActivity())
                homeActivity.activityDelegate = activityDelegate
                if (activityDelegate != null) {
                    activityDelegate.onCreateDelegate()
                }
                homeActivity.activityDelegate?.onResumeDelegate()
            }
        }

        // Entry is reported on this failure path, whichever login type is in use.
        fragment.reportEntered()
    }
}
