/*
 * A ScrollView whose height is capped by maxHeight once that value is 0 or more. The starting
 * value -1 leaves measuring to the superclass unchanged.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

class MaxHeightScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs, android.R.attr.scrollViewStyle) {
    private var maxHeight = -1
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (maxHeight > -1) {
            val height: Int
            val heightSize: Int
            val heightMode: Int
            heightSize = MeasureSpec.getSize(heightMeasureSpec)
            heightMode = MeasureSpec.getMode(heightMeasureSpec)
            // EXACTLY and AT_MOST keep their mode but clamp the size, and UNSPECIFIED becomes
            // AT_MOST maxHeight. With maxHeight 400: EXACTLY 600 becomes EXACTLY 400, and AT_MOST
            // 300 stays AT_MOST 300.
            height = when (heightMode) {
                MeasureSpec.EXACTLY -> {
                    MeasureSpec.makeMeasureSpec(if ((heightSize > maxHeight)) maxHeight else heightSize, MeasureSpec.EXACTLY)
                }
                MeasureSpec.AT_MOST -> {
                    MeasureSpec.makeMeasureSpec(if ((heightSize > maxHeight)) maxHeight else heightSize, MeasureSpec.AT_MOST)
                }
                else -> { MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) }
            }
            super.onMeasure(widthMeasureSpec, height)
        } else super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Triggers no new layout; the cap applies at the next measure pass.
     */
    fun setMaxHeight(maxHeight: Int) {
        this.maxHeight = maxHeight
    }

    fun getMaxHeight(): Int {
        return maxHeight
    }
}
