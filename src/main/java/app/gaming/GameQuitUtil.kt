/*
 * Entry point for leaving a game. It finds the activity's game session and asks for current user
 * info over the event bus so the quit dialog can be tailored. It falls back to a plain quit dialog
 * when there is no runtime request or the post result is empty. The dialog's confirm button exits
 * the session, which then finishes the activity.
 */
package app.gaming

import android.app.Activity
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import app.event.EventBusHolder
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.utils.getColorRes
import com.netease.android.cloudgame.utils.getStringRes
import com.netease.android.cloudgame.utils.isActivityAlive
import gaming.touch.ActivityUtils
import gaming.ui.PaymentBallHandler
import gaming.ui.QuitDialogView
import kotlin.jvm.internal.Ref

object GameQuitUtil {

    @JvmStatic
    fun tryQuitGame(activity: Activity?) {
        if (activity == null || !isActivityAlive(activity)) {
            return
        }
        // With no session there is nothing to quit, so the call returns without showing anything.
        val gameSession = ActivityUtils.getGameSession(activity) ?: return
        val runtimeRequest = gameSession.getRuntimeRequest()
        if (runtimeRequest == null) {
            showQuitDialog(gameSession, activity, true, false)
        } else {
            val needShowDailog = Ref.BooleanRef()
            needShowDailog.element = false
            // The callback starts with its flag false, so the first user info it receives decides
            // the dialog.
            val result = EventBusHolder.eventBus
                .post(PaymentBallHandler.SyncUserInfoEvent(GameQuitUserInfoCallback(needShowDailog, activity, gameSession, runtimeRequest, true)))
            // An empty post result leads straight to the default dialog with the long-play tip.
            if (result.isEmpty()) {
                showQuitDialog(gameSession, activity, true, false)
            }
        }
    }

    class QuitConfirmListener(private val runtimeManager: GameSession, private val activity: Activity) : View.OnClickListener {

        override fun onClick(v: View?) {
            runtimeManager.exitGame(FinishActivityTask(activity))
        }
    }


    /**
     * Builds and shows the quit dialog. When showQuitDialog is false, only the title and buttons
     * are set and no message is added.
     */
    fun showQuitDialog(runtimeManager: GameSession, activity: Activity, showQuitDialog: Boolean, isShortPlay: Boolean) {
        val item = QuitDialogView.QuitItem(
            R.string.gaming_quit_title_dc
        )
        if (showQuitDialog) {
            val tipStrId = if (isShortPlay)
                R.string.gaming_quit_short_play_time_tip
            else
                R.string.gaming_quit_long_play_time_tip
            val message = SpannableStringBuilder()
                .append(getStringRes(tipStrId))
                .append("\n")
                .append(getStringRes(R.string.gaming_quit_history_tip))
                .append("\n")
            // Only the last line, the cancel tip, gets the highlight colour, because the span
            // starts after the second newline.
            val spanStart = message.length
            message.append(getStringRes(R.string.gaming_quit_cancel_tip))
            val colorSpan = ForegroundColorSpan(getColorRes(R.color.default_highlight_color))
            val spanEnd = message.length
            message.setSpan(colorSpan, spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            item.message = message
        }
        // Confirm exits the session and passes a task that finishes the activity if it is still
        // alive.
        item.withSure(R.string.gaming_quit_sure, QuitConfirmListener(runtimeManager, activity))
        item.withCancel(R.string.gaming_quit_cancel, null)
        item.show()
    }
}
