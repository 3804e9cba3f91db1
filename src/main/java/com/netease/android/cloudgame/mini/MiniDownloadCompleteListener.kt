/*
 * No-argument callback that reports a system-install action and then asks MiniUtils to install the
 * downloaded package using the owner's context.
 */
package com.netease.android.cloudgame.mini

import app.EnhanceSdk
import app.core.common.model.MobileGameInfo
import app.mini.ui.MiniDownloadCallback
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.utils.MiniUtils
import java.io.File

/**
 * Runs when the downloaded full game could not go into the virtual space: it is handed to the
 * system installer instead.
 */
class MiniDownloadCompleteListener(private val owner: MiniDownloadCallback<*>, gameInfo: MobileGameInfo) : () -> Unit {
    override fun invoke() {
        EnhanceSdk.getReporter().reportUserAction("mini_full_package_system_install")
        // The file is cg_mini_game_apk in the enhance folder under the app's external files
        // directory.
        MiniUtils.installApk(owner.context, File("${CGApp.getApp().getExternalFilesDir(null)?.absolutePath}${File.separator}enhance", "cg_mini_game_apk"))
    }
}
