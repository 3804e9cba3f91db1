/*
 * A ViewPager that can turn off swiping and that catches IllegalArgumentException thrown from
 * touch handling, logging it and reporting the event as unhandled. In AT_MOST height mode it
 * measures each visible child and becomes exactly as tall as the tallest one. In any other mode
 * the spec's own size is made exact.
 */
package com.netease.android.cloudgame.commonui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.log.Logger

/**
 * 拦截ViewPager异常
 */
class CustomViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    /**
     * When false, both touch methods return false before reaching the superclass, so the pager
     * neither intercepts nor pages.
     */
    private var swipeEnabled = true
    private val logTag = "CustomViewPager"

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            // The && short-circuits, so the superclass is not called at all while swiping is off.
            swipeEnabled && super.onInterceptTouchEvent(ev)
        } catch (ex: IllegalArgumentException) {
            Logger.error(logTag, ex)
            false
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            swipeEnabled && super.onTouchEvent(ev)
        } catch (ex: IllegalArgumentException) {
            Logger.error(logTag, ex)
            false
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        var maxHeight = MeasureSpec.getSize(heightSpec)
        val mode = MeasureSpec.getMode(heightSpec)
        Logger.debug(logTag, "child count ${childCount}, mode $mode,  maxHeight $maxHeight")
        if (mode == MeasureSpec.AT_MOST) {
            maxHeight = 0
            val count = childCount
            for (i in 0 until count) {
                val child = getChildAt(i)
                if (child.visibility != View.GONE) {
                    val layoutParams = child.layoutParams
                    val childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, paddingLeft + paddingRight, layoutParams.width)
                    // Children are measured against the incoming AT_MOST spec minus this view's
                    // padding and their own layout sizes.
                    val childHeightMeasureSpec = getChildMeasureSpec(heightSpec, paddingTop + paddingBottom, layoutParams.height)
                    child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
                    if (child.measuredHeight > maxHeight) {
                        maxHeight = child.measuredHeight
                    }
                }
            }
        }
        // Example: AT_MOST 800 with visible children 300 and 450 tall gives EXACTLY 450; an
        // EXACTLY 600 spec stays EXACTLY 600.
        heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
