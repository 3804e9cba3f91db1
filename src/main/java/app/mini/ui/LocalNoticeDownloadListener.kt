/*
 * Confirm button on the notice shown when the game's package is already installed: it logs the
 * action, then passes the cached APK and the package to MiniUtils.launchOrInstall.
 */
package app.mini.ui

import android.view.View
import app.EnhanceSdk
import app.core.common.model.MobileGameInfo
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.utils.MiniUtils
import java.io.File

class LocalNoticeDownloadListener(private val owner: MiniDownloadCallback<*>, private val response: MobileGameInfo) : View.OnClickListener {
    override fun onClick(v: View?) {
        (EnhanceSdk.getReporter() as ReporterImpl).reportUserActionWithParams("mini_local_notice_1", null)
        // Unlike the full-package install button, this uses the response's package name, not
        // MiniConfig.getApkPackage().
        MiniUtils.launchOrInstall(owner.context,
                File("${CGApp.getApp().getExternalFilesDir(null)?.absolutePath}${File.separator}enhance", "cg_mini_game_apk"), response.packageName)
    }
}
