/*
 * Adjusts the current activity window's screen brightness and can put back a saved level.
 * savedBrightness and needRestore are shared flags that callers set before calling
 * restoreBrightness.
 */
package app.util

import android.app.Activity
import app.log.Logger2

object BrightnessUtil {
    @JvmField
    var faceDetecting = false
    @JvmField
    var savedBrightness = 0.5f
    @JvmField
    var needRestore = false

    @JvmStatic
    fun restoreBrightness(activity: Activity) {
        Logger2.log("BrightnessUtil", "handleFaceDetectQuit, $needRestore, $savedBrightness")
        // The flag is cleared after one restore, so a second call does nothing until a caller sets
        // needRestore again.
        if (needRestore) {
            setScreenBrightness(activity, savedBrightness)
            needRestore = false
        }
    }

    /**
     * 设置屏幕亮度
     *
     * @param brightness 0~1.0f
     */
    @JvmStatic
    fun setScreenBrightness(activity: Activity, brightness: Float) {
        val window = activity.window
        val lp = activity.window.attributes
        // Any value outside 0..1 becomes -1f, which tells the window to follow the user's system
        // brightness, for example 1.5f gives -1f.
        lp.screenBrightness = if (brightness > 1f || brightness < 0) -1f else brightness
        window.attributes = lp
    }
}
