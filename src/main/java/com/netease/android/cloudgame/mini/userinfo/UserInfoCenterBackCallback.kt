/*
 * Wraps a container fragment as a no-argument function whose call runs the container's
 * onBackPressed.
 */
package com.netease.android.cloudgame.mini.userinfo

import app.userinfo.center.UserInfoCenterContainerFragment

class UserInfoCenterBackCallback(
    private val container: UserInfoCenterContainerFragment
) : () -> Unit {
    /**
     * Back from the user info center goes through the container's handling.
     */
    override fun invoke() {
        container.onBackPressed()
    }
}
