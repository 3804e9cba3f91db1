/*
 * Holds a container fragment and, when called as a no-argument function, switches the container
 * back to its user info center page.
 */
package com.netease.android.cloudgame.mini.userinfo

import app.userinfo.center.UserInfoCenterContainerFragment

class OpenUserInfoCenterCallback(
    private val container: UserInfoCenterContainerFragment
) : () -> Unit {
    /**
     * Shows the user info center page again through the container.
     */
    override fun invoke() {
        container.showUserInfoCenterFragment()
    }
}
