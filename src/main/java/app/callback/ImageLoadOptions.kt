package app.callback

import android.graphics.drawable.Drawable

/** What ImageLoader.load shows: the url, and a placeholder while it loads or when it fails. */
class ImageLoadOptions(val url: String) {
    var placeholder: Drawable? = null
}
