package app.util

import com.netease.android.cloudgame.application.CGApp

object PackageUtils {
    /** Whether another app with this package name is installed here. */
    @JvmStatic
    fun isInstalled(pkgName: String?): Boolean = try {
        val context = CGApp.getApplicationContext()
        !pkgName.isNullOrEmpty() && pkgName != context.packageName &&
            context.packageManager.getApplicationInfo(pkgName, 0) != null
    } catch (e: android.content.pm.PackageManager.NameNotFoundException) {
        false
    }

    @JvmStatic
    val packageName: String
        get() = CGApp.getApplicationContext().packageName

    /** Authority of the app's FileProvider (declared in the manifest under the package name). */
    @JvmStatic
    fun getAuthority(): String = packageName

    /** Whether the full client ("mini" package from the config) is installed. */
    @JvmStatic
    fun isMiniInstalled(context: android.content.Context): Boolean = isInstalled(app.settings.MiniConfig2.getApkPackage())
}
