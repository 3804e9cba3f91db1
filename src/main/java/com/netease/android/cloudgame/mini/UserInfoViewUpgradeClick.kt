/*
 * Click handler for the upgrade control: runs the UserInfoView's upgrade helper against the
 * clicked view's activity.
 */
package com.netease.android.cloudgame.mini

import android.view.View
import com.netease.android.cloudgame.utils.activity

internal class UserInfoViewUpgradeClick(private val userInfoView: UserInfoView) : Function1<View, Unit> {
    override fun invoke(view: View) {
        // Upgrade check runs on the clicked view's activity, with the flag true.
        userInfoView.upgradeHelper.checkUpgrade(view.activity, true)
    }
}
