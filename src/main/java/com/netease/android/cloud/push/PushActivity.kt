/*
 * Shows one push-triggered dialog, chosen by the Action_Code intent extra, and closes itself when
 * that flow or a bus event ends it. onCreate reads the extras, registers with EventBusHolder.bus,
 * and builds either a notification-permission dialog in one of two styles or a queue-success
 * dialog with a countdown. Any other code, and empty or unparsable queue data, finish the activity
 * at once. Each shown dialog goes into dialogs so onDestroy can dismiss it before unregistering.
 * In queue-success mode, events reporting a running game or a destroyed ticket finish the
 * activity, and openAppSettings opens system settings by API level for code that holds this
 * activity.
 */
package com.netease.android.cloud.push

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import app.event.EventBusHolder
import app.event.Subscribe
import app.lifecycle.ActivityTracker
import app.log.Logger2
import app.ui.dialog.MessageDialog
import app.ui.dialog.ScrollMessageDialog
import app.push.handler.GoToSettingsClickListener
import app.enhance.share.NoOpClickListener
import app.push.handler.PermissionDialog2DismissListener
import app.push.handler.PermissionDialogClickListener
import app.push.handler.PermissionDialogDismissListener
import app.push.handler.QueueSuccessCancelListener
import app.push.handler.QueueSuccessCountdown
import app.push.handler.QueueSuccessDismissListener
import app.push.handler.QueueSuccessSureListener
import protocol.ui.dialog.NoOpDismissListener
import com.netease.android.cloud.push.data.ResponseGamesPlayingStatus
import com.netease.android.cloud.push.data.ResponseQueueSuccess
import com.netease.android.cloud.push.data.ResponseTicketDestroyed
import com.netease.android.cloudgame.utils.getColorRes
import com.netease.android.cloudgame.utils.getStringRes
import common.ui.ViewUtils
import org.json.JSONObject

class PushActivity : Activity() {

    private val TAG = "PushActivity"

    /**
     * Matched against Action_Code by ordinal, so reordering or inserting constants changes which
     * dialog a code opens: 1 and 2 are the permission dialogs and 3 is queue success, while 0
     * (UNKNOWN) and 4 (FRIEND_OPEN_LIVE) have no branch in onCreate and just finish.
     */
    enum class ActionCode {
        UNKNOWN,
        SETTING_NOTIFY_PERMISSION,
        SETTING_NOTIFY_PERMISSION_V2,
        SHOW_QUEUE_SUCCESS,
        FRIEND_OPEN_LIVE,
    }

    /**
     * Raw Action_Code value kept after onCreate so the bus handlers can tell whether this instance
     * is in queue-success mode; it is 0 until onCreate reads it.
     */
    private var actionCode = 0
    /**
     * Dialogs shown by onCreate, kept so onDestroy can dismiss those still showing; each branch
     * adds at most one.
     */
    private var dialogs = HashSet<Dialog>()

    @Subscribe("")
    fun on(playingStatus: ResponseGamesPlayingStatus) {
        // Only the queue-success prompt reacts here: a non-empty gamesPlaying list means a game is
        // already running, so the prompt is dropped.
        if (actionCode == ActionCode.SHOW_QUEUE_SUCCESS.ordinal) {
            val gamesPlaying = playingStatus.gamesPlaying
            if (gamesPlaying.isNotEmpty()) {
                Logger2.info(TAG, "already playing game")
                finish()
            }
        }
    }


    /**
     * Every finish path in this class, including bus events, parse failures and unknown codes,
     * goes through this check, and super.finish runs only while ActivityTracker.isActivityAlive
     * reports this activity alive.
     */
    override fun finish() {
        if (ActivityTracker.isActivityAlive(this)) {
            super.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra yields 0, which is UNKNOWN and ends in the error branch.
        actionCode = intent.getIntExtra("Action_Code", 0)
        val jsonData = intent.getStringExtra("Action_Json_Data")
        Logger2.info(TAG, "onCreate, actionCode $actionCode, jsonData $jsonData")

        ViewUtils.setStatusBarTransparent(this)
        // Registered before any branch can call finish and unregistered in onDestroy, so both
        // handlers receive events while a dialog is up.
        EventBusHolder.bus.register(this)

        if (actionCode == ActionCode.SETTING_NOTIFY_PERMISSION.ordinal) {
            val dialog = ScrollMessageDialog(this)
            // Text passed in Action_Json_Data becomes the message as is; null or empty text falls
            // back to the default permission request string.
            dialog.messageText = if (jsonData.isNullOrEmpty()) getStringRes(R.string.enhance_request_notification_permission) else jsonData
            dialog.setTitleText(R.string.enhance_request_notification_permission_title)
            // The sure button passes 0 and the never-ask-again button passes 1 to
            // PermissionDialogClickListener, each together with this activity.
            dialog.setSureButton(R.string.common_i_know,
                PermissionDialogClickListener(
                        0,
                        this
                )
            )
            dialog.setCancelButton(R.string.common_never_ask_again, PermissionDialogClickListener(1, this))
            dialog.dismissListener = PermissionDialogDismissListener(this, dialog)
            dialog.show()
            dialogs.add(dialog)
        } else if (actionCode == ActionCode.SETTING_NOTIFY_PERMISSION_V2.ordinal) {
            val dialog = MessageDialog(this)
            dialog.messageText = if (jsonData.isNullOrEmpty()) getStringRes(R.string.enhance_request_notification_permission) else jsonData
            // This variant has no title; its sure button hands this activity to
            // GoToSettingsClickListener.
            dialog.setSureButton(R.string.common_permission_go_to_open, GoToSettingsClickListener(this))
            dialog.setCancelButton(R.string.common_permission_no_open, NoOpClickListener.instance)
            dialog.dismissListener = PermissionDialog2DismissListener(this, dialog)
            dialog.show()
            dialogs.add(dialog)
        } else if (actionCode == ActionCode.SHOW_QUEUE_SUCCESS.ordinal) {
            // In this mode the extra must hold the JSON for ResponseQueueSuccess; without it
            // nothing can be shown.
            if (TextUtils.isEmpty(jsonData)) {
                Logger2.warn(TAG, "invalid queue success data, quit!")
                finish()
            } else {
                try {
                    // JSONObject throws on malformed text, and the catch below then logs and
                    // finishes instead of crashing.
                    val queueSuccess = ResponseQueueSuccess().fromJson(JSONObject(jsonData))
                    Logger2.info(TAG, "shouldNotify:${queueSuccess.shouldNotify()}, isValidTicket:${queueSuccess.isValidTicket()}")
                    // The dialog appears only when shouldNotify is true and a game code is
                    // present; otherwise the activity finishes with nothing shown.
                    if (queueSuccess.shouldNotify() && !queueSuccess.gameCode.isNullOrEmpty()) {
                        // Seconds left, truncated to Int, feed both the tip text and the length of
                        // the highlight.
                        val iErr = queueSuccess.timeSecondsLeft().toInt()
                        val errorMessage = getString(R.string.push_game_queue_expire_tip, iErr)
                        val titleText = getString(R.string.push_game_queue_success)
                        // highlight the leading seconds count of the tip
                        val messageSpannableStringBuilder =
                            ViewUtils.highlightText(
                                    errorMessage,
                                    0,
                                    iErr.toString().length + 1,
                                    getColorRes(R.color.queue_success_high_light_color)
                            )
                        val dialog = ScrollMessageDialog(this)
                        dialog.titleText = titleText
                        dialog.messageText = messageSpannableStringBuilder
                        dialog.messageGravity = Gravity.CENTER
                        dialog.sureText = null
                        dialog.sureListener = null
                        dialog.cancelText = null
                        dialog.cancelListener2 = null
                        dialog.create()

                        val sureText = getStringRes(R.string.push_game_queue_yes)
                        val sureListener = QueueSuccessSureListener(this, queueSuccess, dialog)
                        dialog.sureText = sureText
                        dialog.sureListener = sureListener

                        var cancelText = getStringRes(R.string.push_game_queue_no)
                        var cancelListener2 = QueueSuccessCancelListener(dialog)
                        dialog.cancelText = cancelText
                        dialog.cancelListener2 = cancelListener2

                        // Button clicks, back presses and outside touches do not close this
                        // dialog; closing is left to the listeners and the countdown built around
                        // it.
                        dialog.dismissOnClick = false
                        dialog.cancelable = false
                        dialog.setCanceledOnTouchOutside(false)
                        dialog.setCanceledOnTouchOutside(false)
                        // A no-op listener covers show() and the first countdown tick, and the
                        // real dismiss listener is set only after that, since it takes the
                        // countdown runnable.
                        dialog.dismissListener = NoOpDismissListener.instance
                        dialog.show()
                        val countdownRunnable = QueueSuccessCountdown(this, dialog, queueSuccess)
                        // The first tick runs synchronously on the calling thread, right after
                        // show().
                        countdownRunnable.run()

                        dialog.dismissListener = QueueSuccessDismissListener(
                                this,
                                countdownRunnable,
                                dialog
                        )
                        dialogs.add(dialog)
                    } else {
                        finish()
                    }
                } catch (exception: Exception) {
                    Logger2.exception(TAG, exception)
                    finish()
                }
            }
        } else {
            Logger2.error(TAG, "unknown action code $actionCode")
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        Logger2.info(TAG, "onDestroy")
        // Dismissing dialogs that are still showing keeps their windows from outliving the
        // destroyed activity.
        for (dialog in dialogs) {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        EventBusHolder.bus.unregister(this)
    }

    @Subscribe("")
    fun on(event: ResponseTicketDestroyed) {
        // A ticket destroyed elsewhere ends the queue-success prompt; other modes ignore this
        // event.
        if (actionCode == ActionCode.SHOW_QUEUE_SUCCESS.ordinal) {
            Logger2.info(TAG, "cancel queue in other client")
            finish()
        }
    }

    companion object {
        // 跳转到应用设置
        @JvmStatic
        fun openAppSettings(activity: PushActivity) {
            // Every start below swallows its exceptions, such as ActivityNotFoundException, so a
            // missing settings screen leaves the user in place. API 26 and above opens this
            // package's notification settings, API 22 and below opens the general settings list,
            // and 23 to 25 open this app's details page with FLAG_ACTIVITY_NEW_TASK, falling back
            // to general settings if that start fails.
            if (Build.VERSION.SDK_INT >= 26) {
                // android 8.0引导
                try {
                    val intent = Intent()
                    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    intent.putExtra("android.provider.extra.APP_PACKAGE", activity.packageName)
                    intent.putExtra("android.provider.extra.CHANNEL_ID", activity.applicationInfo.uid)
                    activity.startActivity(intent)
                } catch (e: Exception) {
                }
            } else if (Build.VERSION.SDK_INT <= 22) {
                try {
                    activity.startActivity(Intent(Settings.ACTION_SETTINGS))
                } catch (e: Exception) {
                }
            } else {
                try {
                    val localIntent = Intent()
                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                    // 打开应用详情
                    localIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    // The package-scheme URI built from this app's package name selects whose
                    // details page opens.
                    val uri = Uri.fromParts("package", activity.packageName, null)
                    localIntent.data = uri
                    activity.startActivity(localIntent)
                } catch (exception: Exception) {

                    try {
                        activity.startActivity(Intent(Settings.ACTION_SETTINGS))
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }
}
