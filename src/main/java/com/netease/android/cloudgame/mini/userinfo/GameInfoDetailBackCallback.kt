/*
 * Function object bound to one user-info center container for its lifetime, so invoking it always
 * hands the back action to that container.
 */
package com.netease.android.cloudgame.mini.userinfo

import app.userinfo.center.UserInfoCenterContainerFragment

/**
 * 游戏详情页的返回回调，交由 Container 处理
 */
class GameInfoDetailBackCallback(
    private val container: UserInfoCenterContainerFragment
) : () -> Unit {
    /**
     * Back from the game detail page goes through the container's back handling.
     */
    override fun invoke() {
        container.onBackPressed()
    }
}
