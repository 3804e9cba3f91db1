/*
 * Decides which quit dialog to show once user info arrives. An expired cloud PC session gets a
 * dialog offering to buy more time; any other session gets the standard quit dialog with a short
 * or long play-time tip. The boolean reference is shared with the caller, so the callback acts
 * only once even if it is invoked repeatedly.
 */
package app.gaming

import android.app.Activity
import android.os.SystemClock
import android.text.TextUtils
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.gaming.core.RuntimeRequest
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.utils.getStringRes
import app.EnhanceSdk
import app.settings.GamingConfig
import app.util.CustomizeConfig
import app.ui.dialog.DialogFactory
import app.log.Logger2
import gaming.ui.PaymentBallHandler
import kotlin.jvm.internal.Ref

class GameQuitUserInfoCallback(
    private val hasQuitted: Ref.BooleanRef,
    private val activity: Activity,
    private val runtimeManager: GameSession,
    private val runtimeRequest: RuntimeRequest,
    private val showQuitDialog: Boolean
) : PaymentBallHandler.UserInfoCallback {

    override fun onUserInfo(user: UserInfoResponse?) {
        // Because the flag is shared, a second delivery of user info does nothing.
        if (hasQuitted.element) {
            return
        }
        hasQuitted.element = true
        // Without user info the play time is unknown, so the dialog shows the long-play tip.
        if (user == null) {
            GameQuitUtil.showQuitDialog(runtimeManager, activity, showQuitDialog, false)
            return
        }
        if (runtimeRequest.isCloudPc() && user.isExpire()) {
            val expireTitle = getStringRes(R.string.gaming_quit_title_cloud_pc_expire)
            // The content text is read from customize config with an empty string as the default
            // argument.
            val expireContent = CustomizeConfig.getCustomConfig("PCgame_free_time","exitcloudpc_nodrive","")
            val allowOK = getStringRes(R.string.gaming_quit_charge_cloud_pc_expire)
            val quitOK = getStringRes(R.string.gaming_quit_sure_cloud_pc_expire)
            val buyAction = BuyCloudPcClickListener
            val exitAction = ExitGameListener(runtimeManager, activity)
            val textViewContent = CloudPcExpireLinkListener(activity)
            val confirmDialog = DialogFactory.createDialog(activity, expireTitle, expireContent, allowOK, quitOK, buyAction, exitAction,"",textViewContent)
            confirmDialog.show()
            (EnhanceSdk.getReporter() as ReporterImpl).reportUserActionWithParams("exitcloudpc_buydrive_show", null)
        } else {
            val playingOneGame = user.GamePlaying
            var duration = 0L
            if (playingOneGame != null) {
                // Play time is the server value in seconds plus the seconds elapsed since it was
                // synced. For example, playTime 120 synced 30000 ms ago gives 150.
                duration = playingOneGame.playTime + (SystemClock.elapsedRealtime() - playingOneGame.syncElapsedTime) / 1000L
            }
            val timeConfig = GamingConfig.getString("exitgame_room_recommend", "time")
            // The short-play threshold defaults to 300 seconds and stays at that value if the
            // config is empty or not a number.
            var time = 300L
            if (!TextUtils.isEmpty(timeConfig)) {
                try {
                    time = timeConfig!!.toLong()
                } catch (ignore: NumberFormatException) {
                }
            }
            Logger2.debug("GameQuitUtil", "playingTime:$duration")
            // A duration equal to the threshold still counts as short play.
            GameQuitUtil.showQuitDialog(runtimeManager, activity, showQuitDialog, duration <= time)
        }
    }

}
