/*
 * Click handler for a UserInfoView's logout control: opens its logout dialog and reports the
 * click.
 */
package com.netease.android.cloudgame.mini

import android.view.View
import app.EnhanceSdk
import com.netease.android.cloudgame.enhance.analysis.ReportLevel
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl

internal class UserInfoViewLogoutClick(private val userInfoView: UserInfoView) : Function1<View, Unit> {
    /**
     * The report is sent whether or not the user goes on to log out.
     */
    override fun invoke(view: View) {
        // Opens the logout dialog, then records the click as a logout event at normal level.
        userInfoView.showLogoutDialog()
        (EnhanceSdk.reporter as ReporterImpl).reportWithLevel(ReportLevel.NORMAL, "mini_aboard_logout")
    }
}
