/*
 * Continue button on the full-package install notice: it logs the
 * mini_full_package_gamestart_notice_2 action, then runs the owner's callback so the mini game
 * goes on.
 */
package app.mini.ui

import android.view.View
import app.EnhanceSdk
import app.core.common.model.MobileGameInfo
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl

class FullPackageContinueListener(private val owner: MiniDownloadCallback<*>, response: MobileGameInfo) : View.OnClickListener {
    override fun onClick(v: View?) {
        (EnhanceSdk.getReporter() as ReporterImpl).reportUserActionWithParams("mini_full_package_gamestart_notice_2", null)
        owner.callback()
    }
}
