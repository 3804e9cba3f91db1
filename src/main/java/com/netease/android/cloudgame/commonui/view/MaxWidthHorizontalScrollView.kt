/*
 * A HorizontalScrollView that caps its measured width at maxWidth whenever that value is above -1.
 * It keeps the mode of EXACTLY and AT_MOST specs and turns UNSPECIFIED into AT_MOST maxWidth.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

class MaxWidthHorizontalScrollView(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {

    /**
     * Starts at 0, which passes the cap check in onMeasure; a negative value such as -1 turns the
     * cap off.
     */
    private var maxWidth: Int = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (maxWidth > -1) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            val widthMode = MeasureSpec.getMode(widthMeasureSpec)
            // With maxWidth 250: AT_MOST 400 becomes AT_MOST 250, EXACTLY 200 stays EXACTLY 200,
            // and UNSPECIFIED becomes AT_MOST 250.
            val realWidth = when (widthMode) {
                MeasureSpec.EXACTLY -> {
                    MeasureSpec.makeMeasureSpec(if (width > maxWidth) maxWidth else width, MeasureSpec.EXACTLY)
                }
                MeasureSpec.AT_MOST -> {
                    MeasureSpec.makeMeasureSpec(if (width > maxWidth) maxWidth else width, MeasureSpec.AT_MOST)
                }
                else -> { MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST) }
            }
            super.onMeasure(realWidth, heightMeasureSpec)
        } else super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setMaxWidth(maxWidth: Int) {
        this.maxWidth = maxWidth
    }

    fun getMaxWidth(): Int {
        return maxWidth
    }
}
