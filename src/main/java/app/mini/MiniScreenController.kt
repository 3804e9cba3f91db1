/*
 * Screen contract that enters or exits fullscreen for an Activity, with a Boolean result for each.
 * It also reads or sets the fullscreen flag, tests a view's visibility against a Point, and
 * handles orientation changes.
 */
package app.mini

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Point
import android.view.View

interface MiniScreenController {
    fun enterFullscreen(activity: Activity): Boolean
    fun isFullscreen(): Boolean
    fun setFullscreen(enable: Boolean)
    fun isViewVisible(view: View, point: Point): Boolean
    fun onScreenChanged(activity: Activity, isPortrait: Boolean, newConfig: Configuration): Unit
    fun exitFullscreen(activity: Activity): Boolean
}
