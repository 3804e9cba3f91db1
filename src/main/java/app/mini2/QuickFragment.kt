/*
 * Hosts a MiniQuickView in a mini activity and decides, when the view is created, whether to start
 * a mini play session or show the touch layout directly. The view's lifecycle callbacks are
 * registered with the host's fragment manager and with the application when the view is built.
 * onDestroy unregisters them and drops the view. Each resume may mark the host as entered, which
 * feeds the activity tracker and sends the open and login reports. A resume also forces sensor
 * landscape while the screen is in portrait.
 */
package app.mini2

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.enhance.analysis.ReportLevel
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.mini.MiniQuickView
import com.netease.android.cloudgame.mini.R
import app.EnhanceSdk
import app.base.activity.BaseMiniActivity
import app.callback.ImageLoaderHolder
import app.core.ServiceLocator
import app.core.AppCore
import app.fragment.BaseMiniFragment
import app.lifecycle.ActivityTracker
import app.log.Logger2
import app.mini.MiniPlayListener
import app.push.PushSettings as AccountPrefUtil
import gaming.touch.ActivityUtils

class QuickFragment(): BaseMiniFragment() {
    /**
     * Built once and reused by later onCreateView calls until onDestroy clears it.
     */
    private var quickView: MiniQuickView? = null
    /**
     * Holds the MiniPlayListener only if it was playing when the view was created; null means the
     * direct touch-layout path was taken.
     */
    private var permissionChecker: MiniPlayListener? = null

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Logger2.info("QuickFragment", "onCreateView")

        if (quickView != null) {
            // Returning early keeps the lifecycle callbacks from being registered twice for the
            // same view.
            return quickView
        }

        quickView = MiniQuickView(inflater.context)
        permissionChecker = if (ServiceLocator.get(MiniPlayListener::class.java).isPlaying()) ServiceLocator.get(MiniPlayListener::class.java) else null

        if (null != permissionChecker) {
            if (!ActivityUtils.isTouchShown(getHostActivity(this))) {
                // If the start succeeds, QuickViewCallback finishes the host. If it fails,
                // QuickViewCallback shows the touch layout and reports entry itself.
                permissionChecker?.startPlay(getHostActivity(this), QuickViewCallback(this))
            }

        } else if (!ActivityUtils.isTouchShown(getHostActivity(this))) {
            ActivityUtils.showTouchLayout(getHostActivity(this))
            AppCore.onPrivacyAgree()
        }

        // forward fragment and activity lifecycle events to the quick view
        val fragmentLifecycleCallbacks = quickView?.getFragmentLife()
        // The same object is registered on both the fragment manager and the application, and
        // onDestroy removes it from both, so the two calls must stay paired.
        getHostActivity(this).getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks!!, false)
        CGApp.getApplication().registerActivityLifecycleCallbacks(fragmentLifecycleCallbacks)

        quickView?.binding?.bg?.let {
           // Loads customBgRes when useCustomBg is true, falling back to 0 if that is null;
           // otherwise it loads the default mini background.
           ImageLoaderHolder.imageLoader.load(it.context, it, if (quickView?.useCustomBg == true) quickView?.customBgRes ?: 0 else R.drawable.mini_bg)
        }
        return quickView
    }

    override fun onViewDetached() {
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }

    public override fun onDestroy() {
        Logger2.info("QuickFragment", "onDestroy")
        if (quickView != null) {
            val fragmentLifecycleCallbacks = quickView?.getFragmentLife()
            if (fragmentLifecycleCallbacks != null) {
                getHostActivity(this).getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks)
                CGApp.getApplication().unregisterActivityLifecycleCallbacks(fragmentLifecycleCallbacks)
            }
        }
        quickView = null
        super.onDestroy()
    }

    public override fun onPause() {
        Logger2.info("QuickFragment", "onPause")
        super.onPause()
        quickView?.setActive(false)
    }

    public override fun onResume() {
        Logger2.info("QuickFragment", "onResume")
        super.onResume()

        // With a play session, entry is reported here only once the touch layout is showing;
        // before that, QuickViewCallback.onStartFailed reports it.
        if (permissionChecker != null) {
            if (ActivityUtils.isTouchShown(getHostActivity(this))) {
                reportEntered()
            }

        } else {
            reportEntered()
        }

        val activity = getActivity()
        // the configured orientation is compared with sensor landscape
        if (activity != null
                && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                && "portrait" != "sensorLandscape") {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        }
    }

    fun reportEntered() {
        // Tells the tracker the host was created, with no saved state.
        ActivityTracker.onActivityCreated(getHostActivity(this), null)
        // The host resumed before the tracker was registered (at the agreement), so it is told here.
        ActivityTracker.onActivityResumed(getHostActivity(this))
        quickView?.refresh()
        // 记录启动
        (EnhanceSdk.getReporter() as ReporterImpl).reportWithLevel(ReportLevel.URGENT, "mini_open_app")
        // The login event is sent only for users who are not logged in.
        if (!AccountPrefUtil.getInstance().isLoggedIn) {
            (EnhanceSdk.getReporter() as ReporterImpl).reportWithLevel(ReportLevel.NORMAL, "mini_login")
        }
    }

    companion object {
        /**
         * Used by QuickViewCallback to reach the host mini activity.
         */
        fun getHostActivity(fragment: QuickFragment): BaseMiniActivity {
            return fragment.getMiniActivity()
        }
    }
}
