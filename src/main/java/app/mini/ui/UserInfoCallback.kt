/*
 * Passes a successful user-info response to the view, which decides from it whether the help icon
 * shows.
 */
package app.mini.ui

import com.netease.android.cloudgame.mini.UserInfoView
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse

class UserInfoCallback(private val view: UserInfoView) : SimpleHttp.SuccessListener<UserInfoResponse> {
    override fun onSuccess(userInfo: UserInfoResponse) {
        view.updateHelpIconVisibility(userInfo)
    }
}
