/*
 * Reads versions through AppVersion using CGApp's context; compareVersion returns negative, zero
 * or positive, like compareTo.
 */
package app.util

/** Version of the app's resources: the installed version code. */
object VersionUtils {
    @JvmStatic
    fun getResVersion(): Int = AppVersion.getVersionCode()

    @JvmStatic
    fun getVersionName(): String = AppVersion.getVersionName(com.netease.android.cloudgame.application.CGApp.getContext())

    /** Compares dotted versions number by number ("1.10" > "1.9"); missing or non-numeric parts count as 0. */
    @JvmStatic
    fun compareVersion(a: String?, b: String?): Int {
        val x = a.orEmpty().split('.'); val y = b.orEmpty().split('.')
        for (i in 0 until maxOf(x.size, y.size)) {
            // Parts compare as integers: "1.0.0" against "1" gives 0, and "2.1" against "2.a"
            // gives positive because "a" counts as 0.
            val c = (x.getOrNull(i)?.trim()?.toIntOrNull() ?: 0).compareTo(y.getOrNull(i)?.trim()?.toIntOrNull() ?: 0)
            if (c != 0) return c
        }
        return 0
    }
}
