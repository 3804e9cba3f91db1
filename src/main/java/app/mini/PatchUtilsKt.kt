/*
 * Reads patch values from shared preferences. isPatchReady reads the ready flag. getPatchProgress
 * logs the stored progress before returning it, and getContentLength looks up a length stored
 * under the URL itself.
 */
package app.mini

import app.settings.ConfigFlags
import com.netease.android.cloudgame.application.CGApp
import app.log.Logger2

fun isPatchReady(): Boolean {
    val context = CGApp.getApplication()
    var prefs = ConfigFlags.prefs
    // The preferences are opened once and cached in ConfigFlags.prefs; later calls reuse that
    // instance.
    if (prefs == null) {
        prefs = context.getSharedPreferences("cg_mini_local", 0)
        ConfigFlags.prefs = prefs
    }
    return prefs.getBoolean("patch_mini_apk_ready", false)
}

fun isPatchDisabled(): Boolean = "lglr" == "disable"

fun getPatchProgress(): Long {
    return ConfigFlags.getLong(CGApp.getApplication(), "patch_progress").also {
        Logger2.info("PatchUtil", "getPatchProgress, $it")
    }
}

// 获取文件content-length,不存在时返回0
fun getContentLength(url: String): LongArray {
    val sharedPreferences = CGApp.getApplication().getSharedPreferences("content_length_file", 0)
    val result =  sharedPreferences.getLong(url, 0)
    isPatchDisabled()
    // Both slots carry the same stored value, so an unseen URL gives [0, 0].
    return longArrayOf(result, result)
}
