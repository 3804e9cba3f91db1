package com.netease.android.cloudgame.mini

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentManager

/** The start screen's view: a background image under the home panel. */
class MiniQuickView(context: Context) : FrameLayout(context) {
    class Binding(val bg: ImageView)

    val binding = Binding(ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP })
    var useCustomBg = false
    var customBgRes: Int? = null
    private var active = false
    private val life = Life()

    init {
        addView(binding.bg, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(UserInfoView(context, null), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun getFragmentLife(): Life = life

    fun refresh() {}

    fun setActive(active: Boolean) {
        this.active = active
    }

    /** Fragment and activity lifecycle, forwarded to the view. */
    inner class Life : FragmentManager.FragmentLifecycleCallbacks(), Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) { if (activity === context) setActive(true) }
        override fun onActivityPaused(activity: Activity) { if (activity === context) setActive(false) }
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
