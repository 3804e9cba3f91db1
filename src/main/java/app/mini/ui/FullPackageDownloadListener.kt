package app.mini.ui

import android.view.View
import app.EnhanceSdk
import app.core.common.model.MobileGameInfo
import app.settings.MiniConfig2 as MiniConfig
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.utils.MiniUtils
import java.io.File

/**
 * The install button on the full-package notice. It installs the cached APK under
 * MiniConfig.getApkPackage(), not the response's package name.
 */
class FullPackageDownloadListener(private val owner: MiniDownloadCallback<*>, response: MobileGameInfo) : View.OnClickListener {
    override fun onClick(v: View?) {
        (EnhanceSdk.getReporter() as ReporterImpl).reportUserActionWithParams("mini_full_package_gamestart_notice_1", null)
        MiniUtils.installPackage(owner.context, File("${CGApp.getApp().getExternalFilesDir(null)?.absolutePath}${File.separator}enhance", "cg_mini_game_apk"), MiniConfig.getApkPackage())

    }
}
