/*
 * Finds the view whose size stands for the app's usable display area and asks DevicesUtils for its
 * resolution.
 */
package app.util

import android.app.Activity
import android.graphics.Point
import android.view.View
import app.base.activity.BaseMiniActivity
import com.netease.android.cloudgame.plugin.R
import com.netease.android.cloudgame.utils.DevicesUtils
import app.log.Logger2

object ResolutionUtils {
    @JvmStatic
    fun getResolution(activity: Activity): Point {
        // Mini activities are measured by their fragment container, and other activities by the
        // standard content view.
        var resolutionView = activity.findViewById<View>(if (activity is BaseMiniActivity) {
            R.id.base_fragment_layout_id
        } else {
            android.R.id.content
        })
        // Falls back to the decor view when the chosen ID is not in the current layout.
        if (resolutionView == null) {
            resolutionView = activity.window.decorView
        }
        Logger2.log("ResolutionUtils", "resolutionView=$resolutionView")
        return DevicesUtils.getResolution(resolutionView)
    }
}
