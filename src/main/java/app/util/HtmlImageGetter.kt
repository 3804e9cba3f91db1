/*
 * Provides images for Html.fromHtml by loading each source with Glide. Each call returns an empty
 * wrapper drawable at once, and DrawableTarget fills it later. When the image arrives, the target
 * sizes both drawables and reassigns the TextView's text, so the span is laid out and drawn again
 * at the new size.
 */
package app.util

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.Request
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.ViewTarget
import com.bumptech.glide.request.transition.Transition

class HtmlImageGetter(private val textView: TextView) : Html.ImageGetter {
    override fun getDrawable(source: String?): Drawable? {
        if (source.isNullOrEmpty()) {
            return null
        }

        // Html needs a drawable synchronously. The wrapper has zero size and draws nothing until
        // Glide delivers the image.
        val result = DrawableWrapper()
        Glide.with(textView.context)
            .asDrawable()
            .load(source)
            .fitCenter()
            .into(DrawableTarget(textView, result))

        return result
    }

    /**
     * Forwards drawing, alpha and color filter to the loaded drawable. It relays the inner
     * drawable's invalidate and schedule calls to its own callback, so animated images can redraw
     * the TextView.
     */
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
         * When nothing is loaded yet, the wrapper reports itself as opaque.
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
    ) : ViewTarget<TextView, Drawable>(textView) {
        /**
         * ViewTarget normally keeps its request in the view's tag, which every image in the same
         * TextView would share. Keeping it in a field gives each image target its own request.
         */
        private var request: Request? = null

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            val drawable = resource

            // Detaches the previous inner drawable so it no longer invalidates through this
            // wrapper.
            placeholder.drawable?.callback = null
            drawable.callback = placeholder
            placeholder.drawable = drawable

            // Images wider than the TextView are scaled down to its width while keeping their
            // aspect ratio. For example, 1000x500 in a 400-wide view becomes 400x200. Narrower
            // images keep their intrinsic size.
            if (drawable.intrinsicWidth > 0 && drawable.intrinsicWidth > textView.width) {
                val height = textView.width * drawable.intrinsicHeight / drawable.intrinsicWidth
                drawable.setBounds(0, 0, textView.width, height)
                // Html lays the span out using the wrapper's bounds, so they must match the inner
                // drawable.
                placeholder.setBounds(0, 0, textView.width, height)
            } else {
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                placeholder.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            }

            // Reassigning the same text makes the TextView lay its text out again, so the image
            // span uses the new bounds.
            textView.text = textView.text
        }

        override fun getRequest(): Request? {
            return request
        }

        override fun getSize(cb: SizeReadyCallback) {
            super.getSize(SizeCallbackWrapper(cb))
        }

        override fun setRequest(request: Request?) {
            this.request = request
        }

        // Keeps the measured width but requests the original height
        class SizeCallbackWrapper(private val callback: SizeReadyCallback?) : SizeReadyCallback {
            override fun onSizeReady(width: Int, height: Int) {
                // The callback must not be null. Int.MIN_VALUE is Glide's original-size marker.
                callback!!.onSizeReady(width, Int.MIN_VALUE)
            }
        }
    }
}
