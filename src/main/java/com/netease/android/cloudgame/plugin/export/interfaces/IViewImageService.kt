/*
 * Declares the image-picking service: a caller opens a picker, and the picked result returns
 * through the calling activity's onActivityResult.
 */
package com.netease.android.cloudgame.plugin.export.interfaces

import android.app.Activity
import android.content.Intent

/** The image plugin ("image"): opens the picker; the pick comes back to the activity under requestCode. */
interface IViewImageService {
    fun pickImage(activity: Activity, extra: Intent, requestCode: Int)
}
