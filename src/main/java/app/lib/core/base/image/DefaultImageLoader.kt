package app.lib.core.base.image

/** The default image loader is the app's one loader (ImageLoaderHolder.loader). */
typealias DefaultImageLoader = app.callback.ImageLoader
