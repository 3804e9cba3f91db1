package app.util

import com.netease.android.cloudgame.application.CGApp

object PackageUtils {
    @JvmStatic
    val packageName: String
        get() = CGApp.getApplicationContext().packageName

    /** Whether the full client ("mini" package from the config) is installed. */
    @JvmStatic
    fun isMiniInstalled(context: android.content.Context): Boolean = try {
        val name = app.settings.MiniConfig2.getApkPackage()
        name.isNotEmpty() && context.packageManager.getPackageInfo(name, 0) != null
    } catch (e: Exception) {
        false
    }
}
