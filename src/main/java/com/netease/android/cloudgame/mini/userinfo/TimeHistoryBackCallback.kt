/*
 * Wraps a container fragment as a no-argument function, so back from the time-history page runs
 * the container's own onBackPressed.
 */
package com.netease.android.cloudgame.mini.userinfo

import app.userinfo.center.UserInfoCenterContainerFragment

/**
 * showUserInfoTimeHistoryFragment 中的返回回调，交由 Container 处理
 */
class TimeHistoryBackCallback(
    private val container: UserInfoCenterContainerFragment
) : () -> Unit {
    /**
     * Back from the time history page goes through the container's handling.
     */
    override fun invoke() {
        container.onBackPressed()
    }
}
