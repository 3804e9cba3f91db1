/*
 * Handles the two choices of the upgrade dialog for UserInfoView. onUpdate shows the check-upgrade
 * view and, for a logged-out user, changes the login text. onLater requests mobile game info using
 * the game id, the app channel and the APK MD5. It gives the same attached-view login check to
 * both the download callback and the error callback.
 */
package com.netease.android.cloudgame.mini

import android.view.View
import app.core.ServiceLocator
import app.mini.MiniPlatformManager
import app.mini.ui.DownloadErrorCallback
import app.mini.ui.LoginGate
import app.mini.ui.MiniDownloadCallback
import app.mini.ui.UpgradeDialogController
import app.push.PushSettings as AccountPrefUtil
import app.core.common.model.MobileGameInfo
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey
import com.netease.android.cloudgame.utils.MiniUtils

internal class UserInfoViewUpgradeCallback(private val userInfoView: UserInfoView) :
    UpgradeDialogController.ActionCallback {
    override fun onUpdate() {
        userInfoView.viewBinding?.miniCheckUpgrade?.visibility = View.VISIBLE
        // A logged-in user gets only the upgrade entry, with no change to the login text.
        if (!AccountPrefUtil.getInstance().isLoggedIn) {
            userInfoView.updateGoLoginText(true)
        }
    }

    override fun onLater() {
        // enabledFlag guards against repeats: once cleared, further onLater calls return at once
        // until other code sets it true again.
        if (!userInfoView.enabledFlag) {
            return
        }
        userInfoView.enabledFlag = false

        // The context is captured before the request and goes to the success callback.
        val context = userInfoView.context
        // Shared by the success and error callbacks, so the login check follows either outcome
        // while the view is attached.
        val finishCheck = {
            if (userInfoView.isAttachedToWindow) {
                LoginGate.checkAndLogin(userInfoView.context, userInfoView.logoutListener)
            }
        }
        // Game id and channel are read from MiniPlatformManager each time onLater sends a request.
        SimpleHttp.get().request(
            MobileGameInfo::class.java,
            ServiceLocator.get(MiniPlatformManager::class.java).getConfig(ConfigKey.GAME_ID),
            ServiceLocator.get(MiniPlatformManager::class.java).getConfig(ConfigKey.APP_CHANNEL),
            MiniUtils.getApkMd5(),
            MiniDownloadCallback(context, finishCheck),
            DownloadErrorCallback(finishCheck)
        )
    }
}
