/*
 * A LinearLayout that draws itself and its children through an offscreen layer sized to the view.
 * It skips drawing entirely when either dimension is zero or less, and keeps bounds matching the
 * latest size.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.LinearLayout

class FlexibleRoundCornerLinearLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var bounds: RectF? = null

    override fun draw(canvas: Canvas) {
        if (width <= 0 || height <= 0) {
            return
        }
        canvas.saveLayer(RectF(0f, 0f, width.toFloat(), height.toFloat()), null, Canvas.ALL_SAVE_FLAG)
        super.draw(canvas)
        canvas.restore()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bounds = RectF(0f, 0f, w.toFloat(), h.toFloat())
    }
}
