/*
 * Frame layout stacking a full-size background image under the user-info panel; it also holds the
 * ActivityWatcher that drives upgrade checks and forwards the active state to it.
 */
package com.netease.android.cloudgame.mini

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import app.mini.ui.ActivityWatcher

/** The start screen's view: a background image under the home panel. */
class MiniQuickView(context: Context) : FrameLayout(context) {
    class Binding(val bg: ImageView)

    val binding = Binding(ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP })
    var useCustomBg = false
    var customBgRes: Int? = null
    /** Set when the game's config failed to load (QuickViewErrorCallback); the next refresh loads the panel again. */
    var loadFailed = false
    private val userInfoView = UserInfoView(context, null)
    /** Checks for an upgrade when a game screen opens, with the panel's upgrade dialog. */
    private val life = ActivityWatcher(userInfoView.upgradeHelper)

    init {
        // Children added later draw on top, so the image must be added before the panel.
        addView(binding.bg, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(userInfoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    internal fun getFragmentLife(): ActivityWatcher = life

    /**
     * Only a failed load triggers a fetch, and the flag is cleared first; for example two
     * refreshes after one failure fetch once.
     */
    fun refresh() {
        if (loadFailed) {
            loadFailed = false
            userInfoView.fetchUserInfo()
        }
    }

    fun setActive(active: Boolean) {
        life.active = active
    }
}
