/*
 * Click handler for the play control: makes sure the user is logged in through LoginGate, then
 * restarts the game on the UserInfoView and reports the play click.
 */
package com.netease.android.cloudgame.mini

import android.view.View
import app.EnhanceSdk
import app.mini.BooleanCallback
import app.mini.ui.LoginGate
import com.netease.android.cloudgame.enhance.analysis.ReportLevel
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl

internal class UserInfoViewStartGameClick(private val userInfoView: UserInfoView) : Function1<View, Unit> {
    /**
     * Nothing runs until LoginGate calls onResult; the restart and the report both happen inside
     * that callback.
     */
    override fun invoke(view: View) {
        LoginGate.checkAndLogin(view.context, object : BooleanCallback {
            override fun onResult(loggedIn: Boolean?) {
                // Restarts the game whatever onResult receives (true, false or null), and reports
                // the play event only after restartGame returns.
                userInfoView.restartGame()
                (EnhanceSdk.reporter as ReporterImpl).reportWithLevel(ReportLevel.NORMAL, "mini_aboard_play")
            }
        })
    }
}
