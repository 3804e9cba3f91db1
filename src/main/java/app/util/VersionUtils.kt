package app.util

/** Version of the app's resources: the installed version code. */
object VersionUtils {
    @JvmStatic
    fun getResVersion(): Int = AppVersion.getVersionCode()
}
