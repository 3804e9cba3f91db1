package app.callback

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/** Loads an image (resource id, url, uri) into a view through Glide. */
open class ImageLoader {
    open fun load(context: Context, view: ImageView, model: Any?) {
        if (model is ImageLoadOptions) {
            Glide.with(context).load(model.url).placeholder(model.placeholder).error(model.placeholder).into(view)
            return
        }
        Glide.with(context).load(model).into(view)
    }
}
