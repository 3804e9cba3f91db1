/*
 * A horizontal LinearLayoutManager that scales pages on the cross axis while scrolling. Each
 * scroll step changes the first visible item's scale by twice the scrolled distance over its size,
 * and changes the item before it by the opposite amount. All values are clamped to the range 0 to
 * 1. When scrolling stops, the first visible item is pushed to full scale.
 */
package com.netease.android.cloudgame.commonui.view

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.log.Logger2

class PagerLayoutManager : LinearLayoutManager {

    constructor(context: android.content.Context) : super(context, RecyclerView.HORIZONTAL,false) {

    }

    /**
     * Scales the cross axis: scaleY when horizontal, scaleX otherwise. A negative ds clamps the
     * result at 0 and a zero or positive ds clamps it at 1.
     */
    private fun scaleView(view:View,ds:Float) {
        var current = if (orientation != HORIZONTAL) view.scaleX else view.scaleY
        current += ds
        if (ds < 0) {
            // 缩小
            if (orientation != HORIZONTAL) {
                view.scaleX = if(current < 0f) 0f else current
            } else {
                view.scaleY = if(current < 0f) 0f else current
            }
        } else {
            // 放大
            if (orientation != HORIZONTAL) {
                view.scaleX = if(current > 1f) 1f else current
            } else {
                view.scaleY = if(current > 1f) 1f else current
            }
        }
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        val scrollX = super.scrollHorizontallyBy(dx, recycler, state)
        var pos = findFirstVisibleItemPosition()
        var visibleView:View? = findViewByPosition(pos)
        if (visibleView != null) {
            // Example: width 1000 and scrollX 100 add 0.2, so a scroll of half an item's width
            // moves the scale by a full 1.
            scaleView(visibleView,1f * 2f * scrollX / visibleView.width * 1f)
        }
        // Position 0 has no item before it. findViewByPosition returns null for a detached
        // position, or for -1 on an empty list, and then nothing is scaled.
        if (pos > 0) {
            pos = pos - 1
            visibleView = findViewByPosition(pos)
            if (visibleView != null) {
                scaleView(visibleView,1f * -2f * scrollX / visibleView.width * 1f)
            }
        }
        return scrollX
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        // In horizontal mode no vertical scroll happens and 0 is returned, so every scale delta
        // below is 0.
        val scrollY = if (orientation == HORIZONTAL) 0 else super.scrollVerticallyBy(dy,recycler,state)
        var pos = findFirstVisibleItemPosition()
        var visibleView:View? = findViewByPosition(pos)
        if (visibleView != null) {
            scaleView(visibleView,1f * 2f * scrollY / visibleView.height * 1f)
        }
        if (pos > 0) {
            pos = pos - 1
            visibleView = findViewByPosition(pos)
            if (visibleView != null) {
                scaleView(visibleView,1f * -2f * scrollY / visibleView.height * 1f)
            }
        }
        return scrollY
    }

    override fun onScrollStateChanged(state: Int) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // 当滚动停止时
            val visibleView = findFirstVisibleItemPosition()
            Logger2.debug(null,"visible position ${visibleView}")
            val first = findViewByPosition(visibleView)
            if (first != null) {
                // A delta of 1 with clamping at 1 restores full scale from any current value from
                // 0 to 1.
                scaleView(first,1f)
            }
        }
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        Logger2.debug(null,"layoutCompleted")
        // After each finished layout the last child, when it is not the only one and so not the
        // page on screen, starts at cross-axis scale 0, and scrolling grows it back toward 1.
        if (childCount < 2) {
            return
        }
        if (orientation != HORIZONTAL) {
            getChildAt(childCount - 1)?.scaleX = 0F
        } else {
            getChildAt(childCount - 1)?.scaleY = 0F
        }
    }

}
