/*
 * Applies a successful game-info response to a quick view: it loads this device's background,
 * resets the game when asked, opens the game through AccountService for a user who is not logged
 * in, and finally binds the info to the view.
 */
package app.mini.ui

import app.callback.ImageLoaderHolder
import app.callback.ImageLoaderImpl
import app.core.ServiceLocator
import app.push.PushSettings as AccountPrefUtil
import app.core.common.model.MobileGameInfo
import app.core.common.service.AccountService
import com.netease.android.cloudgame.mini.MiniQuickView
import com.netease.android.cloudgame.mini.R
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.getActivityFromView

class QuickViewInfoCallback(val quickView: MiniQuickView) : SimpleHttp.SuccessListener<MobileGameInfo> {

    override fun onSuccess(response: MobileGameInfo) {
        // The has*Bg check guards the !! below. For example, on a pad with no padBg the background
        // stays as it is, even if phoneBg is set.
        if (if (DevicesUtils.isPad()) response.hasPadBg() else response.hasPhoneBg()) {
            val gameIcon = if (DevicesUtils.isPad()) {
                response.padBg!!
            } else {
                response.phoneBg!!
            }
            quickView.binding?.bg?.also { imageView ->
                (ImageLoaderHolder.loader as ImageLoaderImpl).load(imageView.context, imageView, gameIcon, if (quickView.hasCustomBg) quickView.customBgRes else R.drawable.mini_bg)
            }
        }
        if (response.needResetGame) {
            ServiceLocator.get(AccountService::class.java).resetGame()
        }
        if (!AccountPrefUtil.getInstance().isLoggedIn()) {
            // Skipped when the view is not inside an activity.
            quickView.getActivityFromView()?.also { activity ->
                ServiceLocator.get(AccountService::class.java).openGame(activity, "wjdlglr_minimkt", "mobile")
            }
        }
        quickView.bindInfo(response)
    }
}
