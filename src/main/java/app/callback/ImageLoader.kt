/*
 * Sends every load through Glide. An ImageLoadOptions is unpacked into url, placeholder and
 * listener, and any other model goes to Glide unchanged. ResultListener adapts Glide's callbacks
 * to a ResultCallback.
 */
package app.callback

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** The Glide loader is this same class. */
typealias GlideImageLoader = ImageLoader

/** Loads an image (resource id, url, uri) into a view through Glide. */
open class ImageLoader {
    open fun load(context: Context, view: ImageView, model: Any?) {
        if (model is ImageLoadOptions) {
            val listener = model.listener
            // The same placeholder serves while loading and on failure; with no listener in the
            // options, none is attached.
            Glide.with(context).load(model.url).placeholder(model.placeholder).error(model.placeholder)
                .listener(if (listener == null) null else ResultListener(listener)).into(view)
            return
        }
        Glide.with(context).load(model).into(view)
    }

    /** Loads the url, showing the placeholder resource while it loads and when it fails. */
    fun loadImage(context: Context, view: ImageView, url: String, placeholder: Int) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(view)
    }

    /** Hands Glide's outcome to a ResultCallback: the image or the error, with the model; true means it was handled. */
    private class ResultListener(private val callback: ResultCallback<Any?>) : RequestListener<Drawable> {
        /**
         * A null Glide exception is replaced, so the callback always gets a Throwable. Returning
         * true tells Glide the failure was handled, so Glide then does not put the error drawable
         * on the view itself.
         */
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean =
            callback.onFailure(e ?: GlideException("load failed"), model)

        /**
         * When the callback returns true, Glide does not put the image into the view itself.
         */
        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?,
                                     isFirstResource: Boolean): Boolean = callback.onSuccess(resource, model)
    }
}
