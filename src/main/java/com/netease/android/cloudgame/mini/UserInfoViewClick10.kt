/*
 * Click handler that opens the time-subscribe activity through the MiniDialogHandler from
 * ServiceLocator, using the user-info view's host activity.
 */
package com.netease.android.cloudgame.mini

import android.view.View
import app.core.ServiceLocator
import app.mini.MiniDialogHandler
import com.netease.android.cloudgame.config.MiniConfig
import com.netease.android.cloudgame.utils.activity

internal class UserInfoViewClick10(private val userInfoView: UserInfoView) :
    Function1<View, Unit> {
    override fun invoke(view: View) {
        val activity = userInfoView.activity
        // The click does nothing when the view has no host activity or when support time is
        // disabled in MiniConfig.
        if (activity != null && MiniConfig.instance.isSupportTimeEnabled) {
            ServiceLocator.get(MiniDialogHandler::class.java)
                .createMiniTimeSubscribeActivity(activity)
        }
    }
}
