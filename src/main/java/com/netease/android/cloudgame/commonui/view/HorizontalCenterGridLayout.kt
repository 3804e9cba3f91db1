/*
 * A GridLayout that, after the normal measure, shares leftover horizontal space among its
 * children. Every child but the first gets an equal left margin, or a sole child gets half the
 * space, and a new layout is requested.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.GridLayout
import app.log.Logger

open class HorizontalCenterGridLayout(context: Context, attrs: AttributeSet?) : GridLayout(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var childWidth = 0
        repeat(childCount) {
            childWidth += getChildAt(it).measuredWidth
        }
        // Uses the last laid-out width. Example: width 300, no padding, three children 60 wide
        // leaves 120, so interval is 60 and the second and third children get leftMargin 60.
        val remain = (width - childWidth - paddingLeft - paddingRight)
        Logger.info(null, "remain $remain, childCount $childCount")
        if (remain > 0) {
            if (childCount > 1) {
                // Integer division drops the remainder; when remain is smaller than childCount - 1
                // the interval is 0 and the margins stay as they were.
                val interval = remain / (childCount - 1)
                if (interval > 0) {
                    for (index in 1 until childCount) {
                        val child = getChildAt(index)
                        val lp = child.layoutParams as LayoutParams
                        lp.leftMargin = interval
                        getChildAt(index).layoutParams = lp
                    }
                }
            } else if (childCount == 1) {
                val child = getChildAt(0)
                val lp = child.layoutParams as LayoutParams
                lp.leftMargin = remain / 2
                getChildAt(0).layoutParams = lp
            }
            requestLayout()
        }
    }
}
