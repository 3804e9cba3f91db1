package app.util

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import d.e.a.p.d_2
import d.e.a.p.i.g
import d.e.a.p.i.i
import d.e.a.p.j.b
import d.e.a.r.e
import d.e.a.l.s.c.j

class HtmlImageGetter(private val textView: TextView) : Html.ImageGetter {
    override fun getDrawable(source: String?): Drawable? {
        if (source.isNullOrEmpty()) {
            return null
        }

        // Returned at once and filled when the image arrives, since Html needs a Drawable
        // synchronously.
        val result = DrawableWrapper()
        val requestBuilder = d.e.a.b.d(textView.context)
            .n()
            .D(source)
            .s(DownsampleStrategy.b, j())
        requestBuilder.E = true
        requestBuilder.B(DrawableTarget(textView, result), null, requestBuilder, e.a)

        return result
    }

    private class DrawableWrapper : Drawable(), Drawable.Callback {
        var drawable: Drawable? = null

        override fun draw(canvas: Canvas) {
            drawable?.draw(canvas)
        }

        override fun setAlpha(alpha: Int) {
            drawable?.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            drawable?.colorFilter = colorFilter
        }

        /**
         * Reports OPAQUE until an image has been loaded.
         */
        override fun getOpacity() = drawable?.opacity ?: PixelFormat.OPAQUE

        override fun invalidateDrawable(who: Drawable) {
            callback?.invalidateDrawable(who)
        }

        override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
            callback?.scheduleDrawable(who, what, `when`)
        }

        override fun unscheduleDrawable(who: Drawable, what: Runnable) {
            callback?.unscheduleDrawable(who, what)
        }
    }

    private class DrawableTarget(
        private val textView: TextView,
        private val placeholder: DrawableWrapper,
    ) : i<TextView, Drawable>(textView) {
        private var request: d_2? = null

        override fun e(resource: Drawable, transition: b<in Drawable>?) {
            val drawable = resource

            // Detach the previous image so it no longer invalidates through the wrapper.
            placeholder.drawable?.callback = null
            drawable.callback = placeholder
            placeholder.drawable = drawable

            // Wider images are scaled to the view width, keeping aspect ratio: 1000x500 in a
            // 400-wide view gives 400x200.
            if (drawable.intrinsicWidth > 0 && drawable.intrinsicWidth > textView.width) {
                val height = textView.width * drawable.intrinsicHeight / drawable.intrinsicWidth
                drawable.setBounds(0, 0, textView.width, height)
                // The wrapper gets the same bounds, since the text layout sizes the image by the
                // wrapper.
                placeholder.setBounds(0, 0, textView.width, height)
            } else {
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                placeholder.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            }

            // Reassigning the same text makes the TextView lay out again with the new image
            // bounds.
            textView.text = textView.text
        }

        override fun h(): d_2? {
            return request
        }

        override fun j(cb: g?) {
            super.j(SizeCallbackWrapper(cb))
        }

        override fun k(request: d_2?) {
            this.request = request
        }

        // Keeps the measured width but requests the original height
        class SizeCallbackWrapper(private val callback: g?) : g {
            override fun a(width: Int, height: Int) {
                // Throws if no callback was given.
                callback!!.a(width, Int.MIN_VALUE)
            }
        }
    }
}
