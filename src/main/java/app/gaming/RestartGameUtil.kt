/*
 * Shows the restart-game confirmation dialog by posting it on the event bus. Confirming sends a
 * restart request and reports the click, while cancelling only reports. A successful request
 * stamps lastRestartTime, which isRestartAllowed uses to throttle restarts.
 */
package app.gaming

import android.view.View
import app.EnhanceSdk
import app.event.EventBusHolder
import app.api.ApiPaths
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.getStringRes
import gaming.ui.QuitDialogView

object RestartGameUtil {

    /**
     * Wall-clock milliseconds of the last successful restart, written by the success callback. The
     * starting value of 0 lets the first restart through.
     */
    var lastRestartTime = 0L

    fun isRestartAllowed(): Boolean {
        // A restart is allowed only once more than one minute has passed, so exactly 60000 ms is
        // still refused.
        return System.currentTimeMillis() - lastRestartTime > 1 * 60 * 1000
    }

    fun showRestartDialog(onConfirm: (() -> Unit)?) {
        EventBusHolder.eventBus.post(QuitDialogView.QuitItem(
            getStringRes(R.string.gaming_restart_game_title),
            getStringRes(R.string.common_ok),
            "",
            getStringRes(R.string.common_cancel),
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val request = RestartGameRequest(ApiPaths.buildUrl("/api/v2/restart_game/%s", "wjdlglr_minimkt"))
                    request.successCallback = RestartSuccessCallback<SimpleHttp.Response>(null)
                    request.failureCallback = RestartFailureCallback(null)
                    SimpleHttp.TypedRequest.send(request)
                    (EnhanceSdk.getReporter() as ReporterImpl).reportUserAction("click_restart_game_confirm")
                    // onConfirm runs right after the request is sent, before any response arrives.
                    onConfirm?.invoke()
                }
            }, RestartCancelListener, true
        ))
        (EnhanceSdk.getReporter() as ReporterImpl).reportUserAction("view_restart_game")
    }

    private object RestartCancelListener : View.OnClickListener {
        override fun onClick(v: View?) {
            (EnhanceSdk.getReporter() as ReporterImpl).reportUserAction("click_restart_game_cancel")
        }
    }

}
