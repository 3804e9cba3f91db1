package app.util

import com.netease.android.cloudgame.application.CGApp

object PackageUtils {
    @JvmStatic
    val packageName: String
        get() = CGApp.getApplicationContext().packageName
}
