/*
 * Whatever result arrives, it shares the game through MiniGameController with fixed arguments and
 * reports a normal-level play event. The cast requires the reporter to be a ReporterImpl.
 */
package app.mini.ui

import android.app.Activity
import app.core.ServiceLocator
import app.EnhanceSdk
import app.mini.BooleanCallback
import app.mini.MiniGameController
import com.netease.android.cloudgame.enhance.analysis.ReportLevel
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl

class PlayReportCallback(private val activity: Activity) : BooleanCallback {
    override fun onResult(ok: Boolean?) {
        ServiceLocator.get(MiniGameController::class.java)
            .shareGame(activity, "wjdlglr_minimkt", "mobile", "game_detail_ui")
        (EnhanceSdk.getReporter() as ReporterImpl).reportWithLevel(ReportLevel.NORMAL, "mini_aboard_play")
    }
}
