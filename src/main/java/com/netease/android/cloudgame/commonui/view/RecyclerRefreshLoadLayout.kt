/*
 * Hosts a refresh view, a RecyclerView and a load view stacked vertically. When the list cannot
 * scroll further, it turns the leftover drag into scrolling of this layout itself, so scrollY runs
 * from -refreshHeight (refresh view shown) to loadHeight (load view shown). The pre-scroll handler
 * j does the pulling. When the nested scroll stops, i asks the RefreshLoadListener whether to
 * start and stores the answers in refreshing and loading. onLayout must run before any pull works,
 * because it resolves the recycler and measures both edge views.
 */
package com.netease.android.cloudgame.commonui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.R
import app.log.Logger2
import o.h.i.f
import o.h.i.g
import o.h.i.h
import o.h.i.j
import o.h.i.n_2

/**
 * refresh view、recycler view、load view from top to bottom in vertical linear layout
 */
class RecyclerRefreshLoadLayout
constructor(
        context: Context, attributes: AttributeSet
) : LinearLayout(context, attributes, 0),
        h,
        f,
        ValueAnimator.AnimatorUpdateListener,
        Animator.AnimatorListener {

    // Asked only when a nested scroll stops. A true answer sets refreshing or loading; a false
    // answer, or no listener, leaves them false.
    interface RefreshLoadListener {
        fun canRefresh(): Boolean
        fun canLoadMore(): Boolean
    }

    private val logTag = "RecyclerRefreshLoadLayout"

    // 0 means not yet measured: onLayout fills it from the refresh view's height, and setting a
    // refresh view resets it. A nonzero value set before layout makes onLayout skip both the
    // measuring and the negative top margin.
    var refreshHeight: Int = 0
        set(h) {
            field = h
        }
    var loadHeight: Int = 0
        set(h) {
            field = h
        }
    // Taken from the recyclerView XML attribute, where 0 means none; onLayout resolves it once,
    // and only while recyclerView is still null.
    private var recyclerViewId = 0
    // While this is null, j stops after the helper's pre-scroll, and i makes no refresh or load
    // decision.
    var recyclerView: RecyclerView? = null
    // When true, type 1 deltas may also pull out the load view; the refresh view reacts only to
    // type 0 deltas.
    var autoLoadMore = false
    // The value runs from 1 down to 0 over 300 ms; onAnimationUpdate multiplies the scrollY
    // captured at the start by it.
    private val scrollBackAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(300)
    private var startScrollY: Int = 0
    // Holds the delta left after the helper's pre-scroll in the latest j call, before this layout
    // takes its share; i reads its sign as the drag direction.
    private var lastDy = 0

    private var refreshLoadListener: RefreshLoadListener? = null
    // Once true, these stay true until a caller clears them, and while either is true a stopped
    // scroll starts no new request.
    var refreshing = false
    var loading = false

    private val nestedScrollConsumed = j()

    private val nestedScrollingChildHelper = g(this)

    init {
        orientation = VERTICAL

        // Only attributes present in the XML are visited, so omitted ones keep the defaults 0 and
        // false.
        context.obtainStyledAttributes(attributes, R.styleable.RecyclerRefreshLoadLayout, 0, 0).apply {
            for (i in 0 until indexCount) {
                val attr = getIndex(i)
                when (attr) {
                    R.styleable.RecyclerRefreshLoadLayout_recyclerView -> {
                        recyclerViewId = getResourceId(attr, 0)
                    }
                    R.styleable.RecyclerRefreshLoadLayout_autoLoadMore -> {
                        autoLoadMore = getBoolean(attr, false)
                    }
                }
            }
        }.recycle()

        // onAnimationStart and onAnimationUpdate ignore other animators, but onAnimationEnd does
        // not check which animator ended.
        scrollBackAnimator.addUpdateListener(this)
        scrollBackAnimator.addListener(this)

        n_2.h0(this, true)
        nestedScrollingChildHelper.j(isNestedScrollingEnabled)
    }

    fun setRefreshLoadListener(listener: RefreshLoadListener) {
        refreshLoadListener = listener
    }

    // The old view is removed and the new one is inserted at index 0, above the list, starting
    // INVISIBLE. That still counts as visible for isRefreshViewVisible. The height reset forces
    // onLayout to remeasure.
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

    // Appended after all existing children, so it sits below the list; like the refresh view, it
    // starts INVISIBLE and gets remeasured.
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

    // Only GONE counts as hidden, so setting the view GONE stops j from pulling it out.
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

    // Stores the axes in field b of nestedScrollConsumed for type 1, else in field a; i clears the
    // same field. The three-argument onNestedScrollAccepted routes here with type 0.
    override fun h(child: View, target: View, axes: Int, type: Int) {
        if (type == 1) { // non-touch scroll
            nestedScrollConsumed.b = axes
        } else {
            nestedScrollConsumed.a = axes
        }
    }

    // consumed[1] may already be nonzero after nestedScrollingChildHelper.c, so dy is only what is
    // left. This layout adds its own share to consumed[1] and passes the rest on through
    // dispatchNestedScrollCompat.
    override fun j(target: View, dx: Int, totalDy: Int, consumed: IntArray, type: Int) {
        nestedScrollingChildHelper.c(dx, totalDy, consumed, null, type)
        lastDy = totalDy - consumed[1]

        val rv = recyclerView ?: return
        val dy = totalDy - consumed[1]

        // Example with refreshHeight 100: at scrollY 0, dy -30 takes -30. At scrollY -90, dy -30
        // would pass -100, so only -10 is taken. At scrollY 50, dy -10 takes -50, snapping back to
        // 0.
        if (dy < 0 && type == 0 && !rv.canScrollVertically(-1)) { // touch scroll at the top
            var consumedY = 0
            if (isRefreshViewVisible()) {
                consumedY = when {
                    scrollY + dy > 0 -> -scrollY
                    scrollY + dy >= -refreshHeight -> dy
                    else -> -(scrollY + refreshHeight)
                }
                if (consumedY != 0) {
                    refreshView?.visibility = View.VISIBLE
                    scrollBy(0, consumedY)
                }
            }
            // This runs even when the refresh view is hidden (consumedY 0), so all of dy is then
            // offered onward.
            consumed[1] = consumed[1] + consumedY
            dispatchNestedScrollCompat(0, consumedY, dx, dy - consumedY, null, type)
        }

        // Example with loadHeight 80: at scrollY 0, dy 30 takes 30. At scrollY 70, dy 30 takes 10
        // and stops at 80. At scrollY -20, dy 10 takes 20, closing the refresh gap to 0.
        if (dy > 0 && (type == 0 || autoLoadMore)) {
            var consumedY = 0
            if (!rv.canScrollVertically(1)) {
                if (isLoadViewVisible()) {
                    consumedY = when {
                        scrollY + dy < 0 -> -scrollY
                        scrollY + dy > loadHeight -> loadHeight - scrollY
                        else -> dy
                    }
                    if (consumedY != 0) {
                        loadView?.visibility = View.VISIBLE
                        scrollBy(0, consumedY)
                    }
                }
                consumed[1] = consumed[1] + consumedY
                dispatchNestedScrollCompat(0, consumedY, dx, dy - consumedY, null, type)
            }

        }
    }

    // Clears the axes field that h set for this type. Then, if neither flag is set, it decides
    // whether the finished gesture starts a refresh or a load.
    override fun i(target: View, type: Int) {
        nestedScrollingChildHelper.l(type)
        if (type == 1) { // non-touch scroll
            nestedScrollConsumed.b = 0
        } else {
            nestedScrollConsumed.a = 0
        }
        Logger2.debug(logTag, "onStopNestedScroll, lastDy $lastDy, type $type, isRefreshing $refreshing, isLoading $loading, target $target")
        recyclerView?.let {
            if (!refreshing && !loading) {
                // A pulled refresh view (scrollY below 0) asks canRefresh. On a refusal,
                // scrollBackAnimator is ended and the recycler is scrolled by -refreshHeight.
                if (isRefreshViewVisible() && scrollY < 0) { // refresh visible and not refreshing or loading
                    refreshing = (refreshLoadListener?.canRefresh() ?: false)
                    if (!refreshing) {
                        Logger2.debug(logTag, "onRefreshEnd false")
                        refreshing = false
                        if (isRefreshViewVisible() && scrollY < 0) {
                            scrollBackAnimator.end()
                            recyclerView?.scrollBy(0, -refreshHeight)
                        }
                    }
                }

                // A pulled load view (scrollY above 0) asks canLoadMore. On a refusal, the
                // recycler is scrolled by loadHeight.
                if (isLoadViewVisible() && scrollY > 0) {
                    loading = (refreshLoadListener?.canLoadMore() ?: false)
                    if (!loading) {
                        Logger2.debug(logTag, "onLoadEnd false")
                        loading = false
                        if (isLoadViewVisible() && scrollY > 0) {
                            scrollBackAnimator.end()
                            recyclerView?.scrollBy(0, loadHeight)
                        }
                    }
                }
            }

            // When an edge view is null, the sign of lastDy stands in for the pull, and the
            // request is made only if the list already sits at that end.
            if (!refreshing && !loading) {
                if (refreshView == null // no refresh view
                        && lastDy < 0) { // dragged towards the top
                    if (!it.canScrollVertically(-1)) { // list is at the top
                        refreshing = refreshLoadListener?.canRefresh() ?: false
                    }
                }
                if (loadView == null // no load view
                        && lastDy > 0) { // dragged towards the bottom
                    if (!it.canScrollVertically(1)) { // list is at the bottom
                        loading = refreshLoadListener?.canLoadMore() ?: false
                    }
                }
            }
        }
        // Reset so that a later stop with no pre-scroll in between does not reuse this gesture's
        // direction.
        lastDy = 0
    }

    // Passes the axes to nestedScrollingChildHelper.k and accepts only if the vertical bit is set,
    // so purely horizontal scrolls are declined.
    override fun o(child: View, target: View, axes: Int, type: Int): Boolean {
        Logger2.debug(logTag, "onStartNestedScroll $axes")
        nestedScrollingChildHelper.k(axes, type)
        return (axes and View.SCROLL_AXIS_VERTICAL) != 0
    }

    // Post-scroll deltas are forwarded unchanged; all pulling happens in j.
    override fun n(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        dispatchNestedScrollCompat(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null, type)
    }

    override fun hasNestedScrollingParent(): Boolean {
        return nestedScrollingChildHelper.h(0) != null
    }

    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, offsetInWindow: IntArray?): Boolean {
        return dispatchNestedScrollCompat(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, 0)
    }

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        return nestedScrollingChildHelper.b(velocityX, velocityY)
    }

    // An enclosing scroller sees the list's remaining range through this layout; a null
    // recyclerView counts as unable to scroll.
    override fun canScrollVertically(direction: Int): Boolean {
        return super.canScrollVertically(direction) || (recyclerView?.canScrollVertically(direction) ?: false)
    }

    override fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return nestedScrollingChildHelper.a(velocityX, velocityY, consumed)
    }

    fun dispatchNestedScrollCompat(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, offsetInWindow: IntArray?, type: Int): Boolean {
        return nestedScrollingChildHelper.f(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type)
    }

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?): Boolean {
        return nestedScrollingChildHelper.c(dx, dy, consumed, offsetInWindow, 0)
    }

    // The legacy callback is treated as type 0, so it can pull both edge views.
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        j(target, dx, dy, consumed, 0)
    }

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return nestedScrollingChildHelper.a(velocityX, velocityY, consumed)
    }

    override fun stopNestedScroll() {
        nestedScrollingChildHelper.l(0)
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        return nestedScrollingChildHelper.b(velocityX, velocityY)
    }

    override fun startNestedScroll(axes: Int): Boolean {
        return nestedScrollingChildHelper.k(axes, 0)
    }

    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        return o(child, target, nestedScrollAxes, 0)
    }

    override fun onStopNestedScroll(target: View) {
        i(target, 0)
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
        n(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, 0)
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int) {
        h(child, target, axes, 0)
    }

    // Remembers the starting offset, so each update scales from it rather than from the moving
    // scrollY.
    override fun onAnimationStart(animation: Animator?) {
        if (animation == scrollBackAnimator) {
            startScrollY = scrollY
        }
    }

    // For example, startScrollY -100 at v 0.4 scrolls to -40. The frame with v equal to 1 is
    // skipped, since it equals the start.
    override fun onAnimationUpdate(animation: ValueAnimator) {
        if (animation == scrollBackAnimator) {
            val v = animation.animatedValue as Float
            if (v != 1f) {
                scrollTo(0, (startScrollY * v).toInt())
            }
        }
    }

    override fun onAnimationRepeat(animation: Animator?) {
    }

    // Both views go INVISIBLE rather than GONE, so they keep their space and can be pulled out
    // again.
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

    // cancel also reports an end, so the edge views are made INVISIBLE too.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scrollBackAnimator.cancel()
    }

    // The recycler found by id must carry LinearLayout.LayoutParams, or the cast throws. Weight 1
    // lets it fill the space between the edge views.
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (recyclerViewId > 0 && recyclerView == null) {
            recyclerView = findViewById(recyclerViewId)
            (recyclerView!!.layoutParams as LinearLayout.LayoutParams).apply {
                height = LinearLayout.LayoutParams.WRAP_CONTENT
                weight = 1f
            }.let { recyclerView!!.layoutParams = it }
        }
        // Measured on the first layout where the view is not GONE; a zero height stays 0 and is
        // measured again later. Height 120 gives topMargin -120, hiding the view above the top
        // until scrollY reaches -120.
        if (refreshHeight == 0 && isRefreshViewVisible()) {
            val v = refreshView!!
            refreshHeight = v.height
            Logger2.info(logTag, "onLayout refreshHeight $refreshHeight")
            (v.layoutParams as LinearLayout.LayoutParams).apply {
                topMargin = -refreshHeight
            }.let { v.layoutParams = it }
        }
        // Mirror for the bottom: the negative bottom margin hides the load view until scrollY
        // reaches loadHeight.
        if (loadHeight == 0 && isLoadViewVisible()) {
            val v = loadView!!
            loadHeight = v.height
            Logger2.info(logTag, "onLayout loadHeight $loadHeight")
            (v.layoutParams as LinearLayout.LayoutParams).apply {
                bottomMargin = -loadHeight
            }.let { v.layoutParams = it }
        }
    }

}
