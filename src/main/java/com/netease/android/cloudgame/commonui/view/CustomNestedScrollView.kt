/*
 * A NestedScrollView that shares vertical nested scrolling with an inner scrolling target. In
 * onNestedPreScroll the parent gets the first share of the motion through the superclass. This
 * view then scrolls itself by what is left, and passes any remainder upward with
 * dispatchNestedScroll. Stopping a nested scroll always stops both the touch and the fling type. A
 * downward content scroll that hits the bottom ends the fling-type nested scroll. logTag labels
 * the debug logs.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import com.netease.android.cloudgame.application.CGApp
import app.log.Logger

class CustomNestedScrollView(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs) {

    var logTag: String? = null

    override fun onStopNestedScroll(target: View, type: Int) {
        CGApp.runInDebug {
            Logger.debug(logTag, "onStopNestedScroll type $type")
        }
        // Both types are stopped whatever type arrives, so neither a touch nor a fling nested
        // scroll is left running on the parent.
        super.onStopNestedScroll(target, ViewCompat.TYPE_TOUCH)
        super.onStopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH)
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        val selfConsumed = IntArray(2)
        super.onNestedPreScroll(target, dx, dy, selfConsumed, type)
        // scroll down, scrollable view
        val ddy = dy - selfConsumed[1]
        // A negative ddy (content moving toward its top) is taken here only once the target is
        // already at its top, so the inner list scrolls back first and this view follows.
        if (ddy < 0 && !target.canScrollVertically(-1) && canScrollVertically(-1)) {
            val lastY = scrollY
            scrollBy(0, ddy)
            consumed[1] = scrollY - lastY
            Logger.debug(null, "scroll down, consumed ${consumed[1]}")

            dispatchNestedScroll(0, consumed[1], 0, ddy - consumed[1], null, type)
        }
        // scroll up, scrollable view
        if (ddy > 0 && canScrollVertically(1)) {
            // Moving toward the bottom, this view scrolls before the target whenever it can, so
            // the target only gets what is left.
            val lastY = scrollY
            scrollBy(0, ddy)
            consumed[1] = scrollY - lastY
            Logger.debug(null, "scroll up, consumed ${consumed[1]}")

            dispatchNestedScroll(0, consumed[1], 0, ddy - consumed[1], null, type)
        }
        // Adds the parent's share so the caller sees the total: dy=30, parent takes 10, ddy=20,
        // self scrolls 15, remaining 5 dispatched, consumed[1]=25.
        consumed[1] += selfConsumed[1]
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        val dy = t - oldt
        val canScrollVertically = canScrollVertically(1)
        CGApp.runInDebug {
            Logger.debug(logTag, "dy $dy, scrollY $t, canScrollUp $canScrollVertically")
        }
        // A positive dy with no room left below means the fling cannot move this view any further,
        // so the non-touch nested scroll is ended.
        if (dy > 0 && !canScrollVertically) {
            stopNestedScroll(ViewCompat.TYPE_NON_TOUCH)
        }
    }
}
