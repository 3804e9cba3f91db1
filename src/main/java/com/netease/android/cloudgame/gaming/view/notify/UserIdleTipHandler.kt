/*
 * Shows or hides one idle tip label in the parent view group; the label is built on the first
 * event, added to the parent and then reused, so later events only flip its visibility.
 */
package com.netease.android.cloudgame.gaming.view.notify

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.netease.android.cloudgame.gaming.R

/** The "no input for a while" tip over the game; hidden again by an event with show false. */
class UserIdleTipHandler(private val parent: ViewGroup) {
    var tipView: TextView? = null

    fun handle(event: UserIdleTipEvent) {
        // A second event never adds another label, because tipView is set while the first one is
        // created.
        val view = tipView ?: TextView(parent.context).also {
            it.setText(R.string.gaming_idle_tip)
            parent.addView(it)
            tipView = it
        }
        view.visibility = if (event.show) View.VISIBLE else View.GONE
    }

    /**
     * show: the tip appears (skipped while a quit dialog is up); tipShowingClose: the idle time ran
     * out, so the game quits (code 1002). callback learns whether the tip was shown.
     */
    class UserIdleTipEvent(
        @JvmField val show: Boolean,
        tipShowingClose: Boolean = false,
        @JvmField val blockTime: Long = 0,
        @JvmField val callback: ((Boolean) -> Unit)? = null
    ) {
        /**
         * JvmField exposes these as plain fields to Java callers; quitGame copies tipShowingClose
         * and skipIfDialogShowing copies show.
         */
        @JvmField
        val quitGame = tipShowingClose

        @JvmField
        val skipIfDialogShowing = show
    }
}
