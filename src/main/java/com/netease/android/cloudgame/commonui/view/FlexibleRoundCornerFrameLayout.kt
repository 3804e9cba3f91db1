/*
 * A FrameLayout that clips its drawing to rounded corners. Attributes give a uniform radius, a
 * ratio of the shorter side, or per-corner radii. onSizeChanged turns these into cornerRadii and
 * rebuilds the full-rectangle outline. draw renders the children into an offscreen layer, then
 * erases the area outside the rounded rectangle with a DST_OUT paint. onSizeChanged must run
 * before draw so that bounds is set.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.netease.android.cloudgame.commonui.R
import kotlin.math.min

class FlexibleRoundCornerFrameLayout(
        context: Context,
        attrs: AttributeSet?) : FrameLayout(context, attrs, 0) {

    /**
     * Order is left-top, right-top, right-bottom, left-bottom; draw expands each one into an x/y
     * pair.
     */
    private val cornerRadii: FloatArray = FloatArray(4)
    private var cornerRadius: Float = 0f
    private var cornerRatio: Float = 0.0f
    private var bounds: RectF? = null
    private val clipPath = Path()
    private val outlinePath = Path()
    /**
     * DST_OUT clears destination pixels wherever the paint covers, turning the corner shapes into
     * transparency.
     */
    private val xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    private var paint: Paint? = null

    init {
        context.obtainStyledAttributes(attrs, R.styleable.FlexibleRoundCornerLayout, 0, 0).apply {
            repeat(indexCount) {
                val attrIndex = getIndex(it)
                if (attrIndex == R.styleable.FlexibleRoundCornerLayout_cornerRadius) {
                    cornerRadius = getDimension(attrIndex, 0f)
                } else if (attrIndex == R.styleable.FlexibleRoundCornerLayout_cornerRatio) {
                    cornerRatio = getFloat(attrIndex, 0f)
                } else if (attrIndex == R.styleable.FlexibleRoundCornerLayout_leftTopRadius) {
                    cornerRadii[0] = getDimension(attrIndex, cornerRadii[0])
                } else if (attrIndex == R.styleable.FlexibleRoundCornerLayout_rightTopRadius) {
                    cornerRadii[1] = getDimension(attrIndex, cornerRadii[1])
                } else if (attrIndex == R.styleable.FlexibleRoundCornerLayout_rightBottomRadius) {
                    cornerRadii[2] = getDimension(attrIndex, cornerRadii[2])
                } else if (attrIndex == R.styleable.FlexibleRoundCornerLayout_leftBottomRadius) {
                    cornerRadii[3] = getDimension(attrIndex, cornerRadii[3])
                }
            }
            recycle()
        }

        paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.xfermode = this@FlexibleRoundCornerFrameLayout.xfermode
        }
        // ViewGroups default to willNotDraw, in which case the framework can call dispatchDraw
        // directly and skip this draw override.
        setWillNotDraw(false)
    }

    override fun draw(canvas: Canvas) {
        if (width <= 0 || height <= 0) {
            return
        }
        // The separate layer makes DST_OUT erase only this view's pixels, not whatever lies
        // beneath; restore then composites the result.
        canvas.saveLayer(RectF(0f, 0f, width.toFloat(), height.toFloat()), null, Canvas.ALL_SAVE_FLAG)
        super.draw(canvas)
        // With all radii zero no corner is erased, though the layer is still used.
        if (cornerRadii.any { it != 0f }) {
            clipPath.reset()
            clipPath.addRoundRect(bounds, floatArrayOf(
                    cornerRadii[0], cornerRadii[0], cornerRadii[1], cornerRadii[1],
                    cornerRadii[2], cornerRadii[2], cornerRadii[3], cornerRadii[3]), Path.Direction.CW)
            // outlinePath becomes the full rectangle minus the rounded one, leaving the four
            // corner pieces; repeating this on later draws yields the same shape.
            outlinePath.op(clipPath, Path.Op.DIFFERENCE)
            canvas.drawPath(outlinePath, paint)
        }
        canvas.restore()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bounds = RectF(0f, 0f, w.toFloat(), h.toFloat())
        outlinePath.reset()
        outlinePath.addRect(bounds, Path.Direction.CW)
        if (cornerRatio != 0f) {
            // Example: 200x100 with ratio 1 gives a radius of 50, so the short ends become half
            // circles.
            cornerRadius = min(w, h) * cornerRatio / 2
        }
        // A non-zero uniform radius overwrites every per-corner radius from the attributes.
        if (cornerRadius != 0f) {
            for (index in cornerRadii.indices) {
                cornerRadii[index] = cornerRadius
            }
        }
    }
}
