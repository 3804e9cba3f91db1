/*
 * A LinearLayout acting as a nested-scroll parent: with two or more children, child 0 is the
 * header and child 1 the content; with one child there is only content. Before the inner scrolling
 * view moves, onNestedPreScroll takes vertical deltas and scrolls this layout itself, between 0
 * and the header's height including margins. This slides the header out or back in. Each such step
 * also changes this layout's own height by the same amount, and the scroll listener receives the
 * step.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.log.Logger2

/**
 * 一个容器，里面有两个子view。如果headerView处于完全展开的状态（高度>0），就将所有滑动事件交给headerView处理；
 * 如果处于完全不展开的状态（高度=0），就将所有滑动事件交给contentView处理。
 */
class NestedHeaderScrollView @JvmOverloads constructor(context: Context,
                                                       attrs: AttributeSet? = null,
                                                       defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Set only when there are at least two children; while it is null, onNestedPreScroll returns
     * early and nothing is intercepted.
     */
    private var headerView: View? = null
    private var contentView: View? = null

    var scrollListener: OnScrollListener? = null

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Children are picked up again only on layouts where this view's bounds changed.
        if (changed) {
            if (this.childCount == 1) {
                this.contentView = this.getChildAt(0)
            } else if (this.childCount > 1) {
                this.headerView = this.getChildAt(0)
                this.contentView = this.getChildAt(1)
            }
        }
        super.onLayout(changed, l, t, r, b)
    }

    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        // Only vertical nested scrolls are accepted; horizontal-only scrolls reach no other
        // callback here.
        return nestedScrollAxes and View.SCROLL_AXIS_VERTICAL != 0
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int) {
        throw NullPointerException()
    }

    override fun onStopNestedScroll(target: View) {
        throw NullPointerException()
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        Logger2.verbose(null, "onNestedPreScroll, target:$target, dx:$dx, dy:$dy")
        val contentView = this.contentView ?: return
        val headerView = this.headerView ?: return
        val hLayoutParams = headerView.layoutParams
        val hParams = hLayoutParams as LinearLayout.LayoutParams
        // The header height counts its vertical margins; the cast relies on children of a
        // LinearLayout carrying LinearLayout.LayoutParams.
        val headerHeight = headerView.height + hParams.topMargin + hParams.bottomMargin
        if (dy > 0 && scrollY < headerHeight) {
            // 如果手指向上滑动，就不让所有子view执行滑动，全都让headerView执行滑动
            if (contentView.canScrollVertically(1)) {
                // Upward drag that is not yet fully collapsed, while the content can still scroll
                // down. It takes all of dx and at most the header distance left. Example:
                // headerHeight 300, scrollY 250, dy 80 consumes 50, reaching scrollY 300.
                consumed[0] = dx
                consumed[1] = Math.min(dy, headerHeight - scrollY)
                adjustHeight(consumed[1], headerHeight)
            }
        } else if (dy < 0 && scrollY > 0) {
            // 如果手指向下滑动，就不让所有子view执行滑动，全都让headerView执行滑动
            if (!contentView.canScrollVertically(-1)) {
                // Downward drag runs only when the content is already at its top, and takes dy
                // down to -scrollY. Example: scrollY 50, dy -80 consumes -50, returning to 0.
                consumed[0] = dx
                consumed[1] = Math.max(dy, -scrollY)
                adjustHeight(consumed[1], headerHeight)
            }
        }
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        Logger2.verbose(null, "onNestedPreFling, target:$target, vx:$velocityX, vy:$velocityY")
        val contentView = this.contentView
        val headerView = this.headerView
        if (contentView != null && headerView != null) {
            val hLayoutParams = headerView.layoutParams
            val hParams = hLayoutParams as LinearLayout.LayoutParams
            val headerHeight = headerView.height + hParams.topMargin + hParams.bottomMargin
            var minHeight = headerHeight
            // A quarter of the height still visible after scrolling; height 1200 and scrollY 200
            // give 300.
            val contentViewMaxHeight = (height - scrollY) / 4
            if (velocityY > 0 && contentView.height < contentViewMaxHeight) {
                // 手指向上滑动，如果contentView剩下的高度不超过最大高度的1/4，headerView最多只能收起到距离屏幕底部contentView最大高度的距离
                minHeight -= contentViewMaxHeight
            }
            if (scrollY < minHeight) {
                throw NullPointerException()
            }
        }
        return super.onNestedPreFling(target, velocityX, velocityY)
    }

    /**
     * A height of MATCH_PARENT or WRAP_CONTENT is negative, so it is first pinned to the current
     * pixel height before dy is added. Growing happens before scrollBy, and shrinking after it.
     * Example: height 1000, dy 50 gives height 1050 and scrollY up by 50.
     */
    private fun adjustHeight(dy: Int, childHeight: Int) {
        if (dy > 0) {
            if (contentView != null) {
                val layoutParams = layoutParams
                if (layoutParams.height < 0) {
                    layoutParams.height = height
                }
                layoutParams.height += dy
                this.layoutParams = layoutParams
                scrollBy(0, dy)
                scrollListener?.onScrolled(dy, scrollY, childHeight)
            }
        } else if (dy < 0) {
            if (contentView != null) {
                scrollBy(0, dy)
                val layoutParams = layoutParams
                if (layoutParams.height < 0) {
                    layoutParams.height = height
                }
                layoutParams.height += dy
                this.layoutParams = layoutParams
                scrollListener?.onScrolled(dy, scrollY, childHeight)
            }
        }
    }

    /**
     * dy is the applied step, scrollY is the position after it, and childHeight is the header
     * height including margins.
     */
    interface OnScrollListener {
        fun onScrolled(dy: Int, scrollY: Int, childHeight: Int)
    }
}
