/*
 * One shared ImageLoader; loader and imageLoader are the same instance.
 */
package app.callback

/** The app's one image loader. */
object ImageLoaderHolder {
    @JvmField val loader: ImageLoader = ImageLoader()
    @JvmField val imageLoader: ImageLoader = loader
}
