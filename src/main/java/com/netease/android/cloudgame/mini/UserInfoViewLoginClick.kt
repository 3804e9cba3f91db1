/*
 * Click handler for the login control: starts the login flow through LoginGate and records the
 * click with the reporter at normal level.
 */
package com.netease.android.cloudgame.mini

import android.content.Context
import android.view.View
import app.EnhanceSdk
import app.mini.ui.LoginGate
import com.netease.android.cloudgame.enhance.analysis.ReportLevel
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl

internal class UserInfoViewLoginClick(private val userInfoView: UserInfoView, private val context: Context) : Function1<View, Unit> {
    /**
     * EnhanceSdk.reporter must be a ReporterImpl; otherwise the cast throws ClassCastException
     * after login has already started.
     */
    override fun invoke(view: View) {
        // Uses the context given at construction rather than view.context, and passes the view's
        // logoutListener as the login callback.
        LoginGate.startLogin(context, userInfoView.logoutListener)
        (EnhanceSdk.reporter as ReporterImpl).reportWithLevel(ReportLevel.NORMAL, "mini_login_click")
    }
}
