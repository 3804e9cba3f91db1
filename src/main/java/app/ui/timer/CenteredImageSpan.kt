/*
 * getSize reserves the drawable's right bound plus both margins as the span width, and draw
 * translates a saved canvas to that left margin and a centred y before drawing, then restores it.
 */
package app.ui.timer

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/** An image span drawn vertically centred on the text line, with side margins and a y offset. */
class CenteredImageSpan(drawable: Drawable, private val marginLeft: Int, private val marginRight: Int, private val offsetY: Int) :
    ImageSpan(drawable) {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        marginLeft + drawable.bounds.right + marginRight

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val d = drawable
        canvas.save()
        // With top 0, bottom 60 and bounds.bottom 40 this gives (0 + 60 - 40) / 2 = 10, plus
        // offsetY; integer division drops a half pixel.
        val transY = (top + bottom - d.bounds.bottom) / 2 + offsetY
        canvas.translate(x + marginLeft, transY.toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}
