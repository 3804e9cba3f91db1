/*
 * Continue button on the installed-package notice: it logs mini_local_notice_2, then runs the
 * owner's callback so the mini game carries on.
 */
package app.mini.ui

import android.view.View
import app.EnhanceSdk
import app.core.common.model.MobileGameInfo
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl

class LocalNoticeContinueListener(private val owner: MiniDownloadCallback<*>, response: MobileGameInfo) : View.OnClickListener {
    override fun onClick(v: View?) {
        (EnhanceSdk.getReporter() as ReporterImpl).reportUserActionWithParams("mini_local_notice_2", null)
        owner.callback()
    }
}
