/*
 * On a successful game-info response, decides whether to point the user to the full game or let
 * the mini game go on through callback. If the game's package is already installed, it shows a
 * non-cancelable notice offering to open it. If a finished APK download is cached, it installs it
 * straight away when VirtualAppController reports it available, and otherwise shows an install
 * notice. In every other case, including a missing package name or activity, it just runs
 * callback. The notice buttons are the LocalNotice and FullPackage listeners, which keep this
 * object so they can reach its context and callback.
 */
package app.mini.ui

import android.content.Context
import app.EnhanceSdk
import app.core.common.model.MobileGameInfo
import app.mini.VirtualAppController
import app.settings.MiniConfig2 as MiniConfig
import app.util.AppUtils
import app.ui.dialog.MessageDialog
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.enhance.analysis.ReportLevel
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.mini.MiniDownloadCompleteListener
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.MiniUtils
import com.netease.android.cloudgame.utils.getActivityFromContext
import java.io.File

/**
 * T is not checked: onSuccess casts the response to MobileGameInfo, so any other response type
 * throws ClassCastException.
 */
class MiniDownloadCallback<T>(val context: Context?, val callback: () -> Unit) : SimpleHttp.SuccessListener<T> {
    override fun onSuccess(response: T) {
        val gameInfo = response as MobileGameInfo
        // Only go on when both the package name and the activity are present
        if (AppUtils.filterNotNull(gameInfo.packageName, context?.getActivityFromContext()).size == 2) {
            // An installed package is checked before any cached APK and wins over it.
            if (MiniUtils.isPackageAvailable(context, gameInfo.packageName)) {
                val listener1 = LocalNoticeDownloadListener(this, gameInfo)
                val listener2 = LocalNoticeContinueListener(this, gameInfo)
                // The !! relies on the check above, which proved that an activity can be found
                // from context.
                MessageDialog(context?.getActivityFromContext()!!).apply {
                    messageText = "\u60a8\u5df2\u5b89\u88c5\u6b63\u5f0f\u7248\u6e38\u620f\uff0c\u662f\u5426\u8fdb\u5165\u6b63\u5f0f\u7248\uff1f"
                    sureText = "\u786e\u5b9a"
                    sureListener = listener1
                    cancelText = "\u7ee7\u7eed\u6e38\u620f"
                    cancelListener3 = listener2
                    create()
                    // With both flags off, neither the back key nor a touch outside the notice
                    // cancels it, so the user must choose one of the two buttons.
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                }.show()
                (EnhanceSdk.getReporter() as ReporterImpl).reportUserV2(ReportLevel.NORMAL,"mini_local_notice", null)

            } else {
                // The cached APK path is the same one the install and launch listeners build.
                val file = File("${CGApp.getApp().getExternalFilesDir(null)?.absolutePath}${File.separator}enhance", "cg_mini_game_apk")
                // Installs only a finished download: the path must be an existing regular file and
                // the mini_store flag is_download_complete must be true. Otherwise the mini game
                // just continues.
                if (file.exists() && file.isFile && MiniConfig.getBoolean("mini_store", "is_download_complete", false)) {
                    if (VirtualAppController.isVaAvailable()) {
                        // Starts the install with a completion listener and no prompt; callback
                        // then runs right after the call returns.
                        MiniUtils.installPackage(context, File("${CGApp.getApp().getExternalFilesDir(null)?.absolutePath}${File.separator}enhance", "cg_mini_game_apk"), MiniConfig.getApkPackage(),
                                MiniDownloadCompleteListener(this, gameInfo))
                        callback()
                    } else {
                        val listener1 = FullPackageDownloadListener(this, gameInfo)
                        val listener2 = FullPackageContinueListener(this, gameInfo)
                        MessageDialog(context?.getActivityFromContext()!!).apply {
                            messageText = "\u60a8\u5df2\u4e0b\u8f7d\u6b63\u5f0f\u7248\u6e38\u620f\uff0c\u70b9\u51fb\u5b89\u88c5\u5373\u53ef\u4f53\u9a8c\u6e38\u620f\u5b8c\u6574\u7248\u672c"
                            sureText = "\u7acb\u5373\u5b89\u88c5"
                            sureListener = listener1
                            cancelText = "\u7ee7\u7eed\u6e38\u620f"
                            cancelListener3 = listener2
                            create()
                            setCancelable(false)
                            setCanceledOnTouchOutside(false)
                        }.show()
                        (EnhanceSdk.getReporter() as ReporterImpl).reportUserV2(ReportLevel.NORMAL,"mini_full_package_gamestart_notice", null)
                    }
                } else {
                    callback()
                }
            }
        } else
            callback()
    }
}
