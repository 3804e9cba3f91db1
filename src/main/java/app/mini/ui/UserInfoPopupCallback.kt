/*
 * Sets inGame only when the result is true and the popup-limit config switch is on. When inGame is
 * set, it cancels any pending auto-recover task, posts autoRecoverTaskOf after 15000 ms and
 * restarts the game.
 */
package app.mini.ui

import app.mini.BooleanCallback
import app.settings.MiniConfig2
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.mini.UserInfoView

class UserInfoPopupCallback(private val view: UserInfoView) : BooleanCallback {
    override fun onResult(limited: Boolean?) {
        view.inGame =
            if (true == limited) MiniConfig2.getBoolean("mini", "new_user_personal_center_popup_limit_switch", false) else false
        if (view.inGame) {
            view.autoRecoverTask?.let { CGApp.getHandler().removeCallbacks(it) }
            CGApp.getHandler()
                .postDelayed(view.autoRecoverTaskOf, 15000L)
            view.restartGame()
        }
    }
}
