/*
 * Click handler for a UserInfoView's announcement entry: opens the announcement through
 * showAnnouncement.
 */
package com.netease.android.cloudgame.mini

import android.view.View

internal class UserInfoViewAnnouncementClick(private val userInfoView: UserInfoView) : Function1<View, Unit> {
    override fun invoke(view: View) {
        // Passes false, whereas the unread-announcement callback passes true here.
        userInfoView.showAnnouncement(false)
    }
}
