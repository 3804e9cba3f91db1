package app.mini.ui

import com.netease.android.cloudgame.mini.UserInfoView
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import o.n.m

class UserInfoObserver(private val view: UserInfoView) : m<UserInfoResponse> {
    /**
     * The response, which may be null, is passed unchanged to UserInfoView.applyUserInfo.
     */
    override fun e(response: UserInfoResponse?) {
        UserInfoView.applyUserInfo(view, response)
    }
}
