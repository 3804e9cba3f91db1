/*
 * Holds a container fragment and, when called as a no-argument function, asks it to show its
 * time-history page.
 */
package com.netease.android.cloudgame.mini.userinfo

import app.userinfo.center.UserInfoCenterContainerFragment

class OpenTimeHistoryCallback(
    private val container: UserInfoCenterContainerFragment
) : () -> Unit {
    /**
     * Opens the time history page through the container instead of directly.
     */
    override fun invoke() {
        container.showUserInfoTimeHistoryFragment()
    }
}
