/*
 * A RecyclerView that turns on View's padding offsets and reports each side's padding, negative
 * for left and top and positive for right and bottom, so the offset bounds reach outward across
 * the whole padding.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class PaddingOffsetRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs, 0) {

    override fun isPaddingOffsetRequired(): Boolean {
        return true
    }

    override fun getLeftPaddingOffset(): Int {
        return -paddingLeft
    }

    override fun getTopPaddingOffset(): Int {
        return -paddingTop
    }

    override fun getRightPaddingOffset(): Int {
        return paddingRight
    }

    override fun getBottomPaddingOffset(): Int {
        return paddingBottom
    }

}
