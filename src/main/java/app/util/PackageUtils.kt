package app.util

import com.netease.android.cloudgame.application.CGApp

object PackageUtils {
    @JvmStatic
    val packageName: String
        get() = CGApp.getApplicationContext().packageName

    /** Authority of the app's FileProvider. */
    @JvmStatic
    fun getAuthority(): String = "$packageName.fileprovider"
}
