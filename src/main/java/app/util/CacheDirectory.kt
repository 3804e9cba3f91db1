/*
 * Builds paths under the app's external cache directory, with one folder per user ID and a log
 * folder. The folders are created only when mkdir is true.
 */
package app.util

import android.text.TextUtils
import com.netease.android.cloudgame.application.CGApp
import java.io.File

object CacheDirectory {

    fun getExternalCacheRoot(): String? {
        return CGApp.getApplicationContext().externalCacheDir?.absolutePath
    }

    fun getUserDir(userId: String, mkdir: Boolean): File? {
        // An empty ID is a precondition violation and throws instead of returning null.
        if (TextUtils.isEmpty(userId)) {
            throw AssertionError("UserId is null or empty!")
        }
        // With no external storage available there is no cache root, and the caller gets null.
        if (TextUtils.isEmpty(getExternalCacheRoot())) {
            return null
        }
        val dir = File(getExternalCacheRoot() + "/" + userId + "/")
        if (mkdir && !dir.exists()) {
            dir.mkdirs()
        }

        return dir
    }

    fun getLogDir(mkdir: Boolean): File {
        // The log directory always sits under the fixed user folder "lg", for example
        // <cacheRoot>/lg/log.
        val logDir = File(getUserDir("lg", false), "log")
        if (mkdir && !logDir.exists()) {
            logDir.mkdirs()
        }
        return logDir

    }

}
