/*
 * Carries a url with an optional placeholder, which ImageLoader also shows on error, and an
 * optional result listener; both start as null.
 */
package app.callback

import android.graphics.drawable.Drawable

/** The Glide options are these same options. */
typealias GlideOptions = ImageLoadOptions

/**
 * What ImageLoader.load shows: the url, and a placeholder while it loads or when it fails; the
 * listener hears the loaded image or the failure.
 */
class ImageLoadOptions(val url: String?) {
    var placeholder: Drawable? = null
    var listener: ResultCallback<Any?>? = null
}
