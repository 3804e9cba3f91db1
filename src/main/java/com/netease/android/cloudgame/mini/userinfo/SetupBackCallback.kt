/*
 * Wraps a container fragment as a no-argument function, so the setup page's back action runs the
 * container's onBackPressed.
 */
package com.netease.android.cloudgame.mini.userinfo

import app.userinfo.center.UserInfoCenterContainerFragment

/**
 * 设置页的返回回调，交由 Container 处理
 */
class SetupBackCallback(
    private val container: UserInfoCenterContainerFragment
) : () -> Unit {
    /**
     * Back from the setup page goes through the container's back handling.
     */
    override fun invoke() {
        container.onBackPressed()
    }
}
