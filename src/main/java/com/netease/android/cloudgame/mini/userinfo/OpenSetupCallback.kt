/*
 * Function object bound to one user-info center container for its lifetime, so the setup page
 * always opens in that container when it runs.
 */
package com.netease.android.cloudgame.mini.userinfo

import app.userinfo.center.UserInfoCenterContainerFragment

/**
 * 设置入口的点击回调，切换到设置页
 */
class OpenSetupCallback(
    private val container: UserInfoCenterContainerFragment
) : () -> Unit {
    /**
     * Opens the setup page through the container instead of directly.
     */
    override fun invoke() {
        container.showSetupFragment() // 调用 Container 的方法，显示设置页
    }
}
