/*
 * Click handler for the play-time control: asks the UserInfoView for the gaming time, then reports
 * the click.
 */
package com.netease.android.cloudgame.mini

import android.view.View
import app.EnhanceSdk
import com.netease.android.cloudgame.enhance.analysis.ReportLevel
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl

internal class UserInfoViewPlayTimeClick(private val userInfoView: UserInfoView) : Function1<View, Unit> {
    /**
     * Reporting waits only for getGamingTime to return, not for any result it fetches.
     */
    override fun invoke(view: View) {
        // Checks gaming time first, then records the click as a recharge event at normal level.
        userInfoView.getGamingTime()
        (EnhanceSdk.reporter as ReporterImpl).reportWithLevel(ReportLevel.NORMAL, "mini_aboard_recharge")
    }
}
