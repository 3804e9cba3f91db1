/*
 * Click and dismiss listeners for the dialogs PushActivity shows. Every dismiss listener finishes
 * the activity, so any dismissal of a dialog also ends the activity. In the queue-success dialog
 * "yes" posts the ticket and dismisses, "cancel" only dismisses, and the countdown reposts itself
 * each second until it reaches zero or its dismiss listener removes it.
 */
package app.push.handler

import android.content.Context
import android.content.DialogInterface
import android.view.View
import app.event.EventBusHolder
import app.ui.dialog.MessageDialog
import app.ui.dialog.ScrollMessageDialog
import com.netease.android.cloud.push.PushActivity
import com.netease.android.cloud.push.R
import com.netease.android.cloud.push.data.ResponseQueueSuccess
import com.netease.android.cloudgame.application.CGApp

/** Notification permission dialog: 0 opens the settings, 1 never asks again ("snp"). */
class PermissionDialogClickListener(private val which: Int, private val activity: PushActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Only 0 opens the settings; every other value takes the never-ask branch.
        if (which == 0) {
            PushActivity.openAppSettings(activity)
        } else {
            activity.getSharedPreferences("enhance_notify", Context.MODE_PRIVATE).edit().putBoolean("snp", true).apply()
        }
    }
}

class GoToSettingsClickListener(private val activity: PushActivity) : View.OnClickListener {
    override fun onClick(v: View?) = PushActivity.openAppSettings(activity)
}

/** The permission dialogs close the activity with them. */
class PermissionDialogDismissListener(private val activity: PushActivity, private val dialog: ScrollMessageDialog) : DialogInterface.OnDismissListener {
    override fun onDismiss(d: DialogInterface?) = activity.finish()
}

class PermissionDialog2DismissListener(private val activity: PushActivity, private val dialog: MessageDialog) : DialogInterface.OnDismissListener {
    override fun onDismiss(d: DialogInterface?) = activity.finish()
}

/** "Yes": the accepted ticket goes on the bus for the launcher to start the game. */
class QueueSuccessSureListener(
    private val activity: PushActivity,
    private val queueSuccess: ResponseQueueSuccess,
    private val dialog: ScrollMessageDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Posted before the dismiss, whose listener then finishes the activity.
        EventBusHolder.bus.post(queueSuccess)
        dialog.dismiss()
    }
}

class QueueSuccessCancelListener(private val dialog: ScrollMessageDialog) : View.OnClickListener {
    override fun onClick(v: View?) = dialog.dismiss()
}

/** Counts the seconds left into the message once a second; at zero the dialog closes. */
class QueueSuccessCountdown(
    private val activity: PushActivity,
    private val dialog: ScrollMessageDialog,
    private val queueSuccess: ResponseQueueSuccess
) : Runnable {
    override fun run() {
        // Recomputed from the response on every tick instead of counted down, so a late tick still
        // shows the true remainder; with 5 left the text shows 5 and the next run comes a second
        // later.
        val left = queueSuccess.timeSecondsLeft()
        if (left <= 0) {
            dialog.dismiss()
            return
        }
        dialog.messageView?.text = activity.getString(R.string.push_game_queue_expire_tip, left.toInt())
        // Reposts itself on the app handler; only stop() or the zero branch ends the loop.
        CGApp.getHandler().postDelayed(this, 1000)
    }

    fun stop() = CGApp.getHandler().removeCallbacks(this)
}

class QueueSuccessDismissListener(
    private val activity: PushActivity,
    private val countdown: QueueSuccessCountdown,
    private val dialog: ScrollMessageDialog
) : DialogInterface.OnDismissListener {
    override fun onDismiss(d: DialogInterface?) {
        // Stopping the countdown here keeps it from running against a dismissed dialog once the
        // activity is gone.
        countdown.stop()
        activity.finish()
    }
}
