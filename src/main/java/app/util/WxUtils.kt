/*
 * Looks the package up through the package manager of CGApp's context; NameNotFoundException means
 * not installed, and any other exception propagates.
 */
package app.util

import android.content.pm.PackageManager
import com.netease.android.cloudgame.application.CGApp

object WxUtils {
    /** Whether the WeChat app is installed (needed for the WeChat H5 pay). */
    @JvmStatic
    fun isWxInstalled(): Boolean = try {
        CGApp.getContext().packageManager.getPackageInfo("com.tencent.mm", 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
