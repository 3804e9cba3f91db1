package app.mini.ui

import com.netease.android.cloudgame.mini.UserInfoView
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import androidx.lifecycle.Observer

class UserInfoObserver(private val view: UserInfoView) : Observer<UserInfoResponse?> {
    /**
     * The response, which may be null, is passed unchanged to UserInfoView.updateUserInfoView.
     */
    override fun onChanged(response: UserInfoResponse?) {
        view.updateUserInfoView(response)
    }
}
