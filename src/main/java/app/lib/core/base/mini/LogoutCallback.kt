/*
 * Refreshes the user info view whenever the logout flow reports back.
 */
package app.lib.core.base.mini

import app.mini.BooleanCallback
import com.netease.android.cloudgame.mini.UserInfoView

/** After logging out and in again from the home panel, the panel shows the account it now has. */
class LogoutCallback(private val view: UserInfoView) : BooleanCallback {
    /**
     * ok is ignored, so a false or null answer also refetches.
     */
    override fun onResult(ok: Boolean?) {
        view.fetchUserInfo()
    }
}
