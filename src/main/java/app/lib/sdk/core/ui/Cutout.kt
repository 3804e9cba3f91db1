/*
 * Switches a window between drawing into the cutout on short edges and the default cutout mode.
 */
package app.lib.sdk.core.ui

import android.app.Activity
import android.os.Build
import android.view.WindowManager

/** Lets the window draw into the display cutout (or not). */
fun setLayoutInCutout(activity: Activity, enable: Boolean) {
    // Below Android P (API 28) the mode does not exist, so nothing changes.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val lp = activity.window.attributes
        lp.layoutInDisplayCutoutMode = if (enable) WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            else WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
        // Reassigning window.attributes is what applies the new mode to the window.
        activity.window.attributes = lp
    }
}
