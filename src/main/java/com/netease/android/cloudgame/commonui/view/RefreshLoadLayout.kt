/*
 * Lays out an optional refresh view above the other children and a load view below them in a
 * LinearLayout. Each edge view is hidden behind a negative margin equal to its measured height.
 * Scrolling this layout itself reveals them: scrollY below zero shows the refresh view, and above
 * zero the load view. The animator callbacks scale the scrollY captured at start by the animated
 * value and make both edge views INVISIBLE at the end. canScrollVertically also reports the range
 * of recyclerView.
 */
package com.netease.android.cloudgame.commonui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.widget.LinearLayout
import app.log.Logger2
import o.h.i.f
import o.h.i.h

class RefreshLoadLayout : LinearLayout, h, f, ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    protected constructor() : super(null)

    interface RefreshLoadListener {
    }

    /**
     * 0 means unmeasured; onLayout fills it from the refresh view's height, and replacing the
     * refresh view resets it.
     */
    var refreshHeight: Int = 0
        set(h) {
            field = h
        }
    var loadHeight: Int = 0
        set(h) {
            field = h
        }

    /**
     * Any View; here it is read only by canScrollVertically.
     */
    var recyclerView: View? = null
    private var autoLoadMore = false

    private var startScrollY: Int = 0

    private var refreshLoadListener: RefreshLoadListener? = null

    fun setRefreshLoadListener(listener: RefreshLoadListener) {
        refreshLoadListener = listener
    }

    /**
     * Inserted at index 0, above every child, starting INVISIBLE, which still counts as visible.
     * The reset height forces remeasuring on the next layout.
     */
    var refreshView: View? = null
        set(v) {
            if (field != null) {
                removeView(field)
            }
            field = v
            refreshHeight = 0
            if (v != null) {
                addView(v, 0, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                v.visibility = View.INVISIBLE
            }
        }

    /**
     * Appended last, below every child, with the same INVISIBLE start and height reset.
     */
    var loadView: View? = null
        set(v) {
            if (field != null) {
                removeView(field)
            }
            field = v
            loadHeight = 0
            if (v != null) {
                addView(v, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                v.visibility = View.INVISIBLE
            }
        }

    /**
     * Only GONE counts as hidden; a GONE edge view gets no measuring or margin in onLayout.
     */
    private fun isRefreshViewVisible(): Boolean {
        if (refreshView != null) {
            return View.GONE != refreshView?.visibility
        }
        return false
    }

    private fun isLoadViewVisible(): Boolean {
        if (loadView != null) {
            return View.GONE != loadView?.visibility
        }
        return false
    }

    override fun h(child: View, target: View, axes: Int, type: Int) {
        throw NullPointerException()
    }

    override fun j(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        throw NullPointerException()
    }

    override fun i(target: View, type: Int) {
        throw NullPointerException()
    }

    override fun o(child: View, target: View, axes: Int, type: Int): Boolean {
        Logger2.debug(null, "onStartNestedScroll $axes")
        throw NullPointerException()
    }

    override fun n(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        throw NullPointerException()
    }

    override fun hasNestedScrollingParent(): Boolean {
        throw NullPointerException()
    }

    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, offsetInWindow: IntArray?): Boolean {
        throw NullPointerException()
    }

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        throw NullPointerException()
    }

    /**
     * True if either this layout or recyclerView can scroll that way; a null recyclerView adds
     * nothing.
     */
    override fun canScrollVertically(direction: Int): Boolean {
        return super.canScrollVertically(direction) || (recyclerView?.canScrollVertically(direction) ?: false)
    }

    override fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        throw NullPointerException()
    }

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?): Boolean {
        throw NullPointerException()
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        throw NullPointerException()
    }

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        throw NullPointerException()
    }

    override fun stopNestedScroll() {
        throw NullPointerException()
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        throw NullPointerException()
    }

    override fun startNestedScroll(axes: Int): Boolean {
        throw NullPointerException()
    }

    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        o(child, target, nestedScrollAxes, 0)
        throw NullPointerException()
    }

    override fun onStopNestedScroll(target: View) {
        throw NullPointerException()
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
        throw NullPointerException()
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int) {
        throw NullPointerException()
    }

    /**
     * Captures scrollY for any non-null animator, so updates scale from the offset at the start.
     */
    override fun onAnimationStart(animation: Animator?) {
        if (animation != null) {
            startScrollY = scrollY
        }
    }

    /**
     * The value must be a Float, or the cast throws. With startScrollY 80 and v 0.25, scrollY
     * becomes 20. A value of exactly 1 is skipped, since it equals the start.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        if (!animation.equals(null)) {
            val v = animation.animatedValue as Float
            if (v != 1f) {
                scrollTo(0, (startScrollY * v).toInt())
            }
        }
    }

    override fun onAnimationRepeat(animation: Animator?) {
    }

    /**
     * INVISIBLE rather than GONE keeps the views' space and margins, so they can be revealed
     * again.
     */
    override fun onAnimationEnd(animation: Animator?) {
        if (isRefreshViewVisible()) {
            refreshView?.visibility = View.INVISIBLE
        }
        if (isLoadViewVisible()) {
            loadView?.visibility = View.INVISIBLE
        }
    }

    override fun onAnimationCancel(animation: Animator?) {
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        throw NullPointerException()
    }

    fun getAutoLoadMore(): Boolean {
        return autoLoadMore
    }

    fun setAutoLoadMore(h: Boolean) {
        autoLoadMore = h
    }

    /**
     * Measures each edge view on the first layout where it is not GONE and its height is still 0.
     * A view laid out at height 0 stays unmeasured and is tried again later.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (refreshHeight == 0 && isRefreshViewVisible()) {
            val v = refreshView!!
            refreshHeight = v.height
            Logger2.info(null, "onLayout refreshHeight $refreshHeight")
            (v.layoutParams as LinearLayout.LayoutParams).apply {
                topMargin = -refreshHeight
            }.let { v.layoutParams = it }
        }
        // For example, a 96-pixel load view gets bottomMargin -96, which moves it just below the
        // bottom edge.
        if (loadHeight == 0 && isLoadViewVisible()) {
            val v = loadView!!
            loadHeight = v.height
            Logger2.info(null, "onLayout loadHeight $loadHeight")
            (v.layoutParams as LinearLayout.LayoutParams).apply {
                bottomMargin = -loadHeight
            }.let { v.layoutParams = it }
        }
    }

}
