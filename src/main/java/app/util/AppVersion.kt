/*
 * Reads package info through the package manager: the channel from the manifest meta-data key
 * CHANNEL ("" when absent), the version name ("" when null), and the version code through CGApp's
 * context.
 */
package app.util

import android.content.Context
import com.netease.android.cloudgame.application.CGApp

/** Version name/code and channel of the installed app. */
object AppVersion {
    @JvmStatic
    fun getChannel(context: Context): String =
        context.packageManager.getApplicationInfo(context.packageName, 128).metaData?.getString("CHANNEL") ?: ""

    @JvmStatic
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getVersionCode(): Int {
        val ctx = CGApp.getContext()
        return ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionCode
    }
}
