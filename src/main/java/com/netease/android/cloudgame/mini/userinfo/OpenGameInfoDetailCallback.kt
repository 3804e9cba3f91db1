/*
 * Function object bound to one user-info center container for its lifetime, so the game detail
 * page always opens in that container when it runs.
 */
package com.netease.android.cloudgame.mini.userinfo

import app.userinfo.center.UserInfoCenterContainerFragment

class OpenGameInfoDetailCallback(
    private val container: UserInfoCenterContainerFragment
) : () -> Unit {
    /**
     * Opens the game detail page through the container's own method.
     */
    override fun invoke() {
        container.showGameInfoDetailFragment() // 调用 Container 的方法
    }
}
