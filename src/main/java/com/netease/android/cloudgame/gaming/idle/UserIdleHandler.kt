/*
 * Watches player input during a game session and, after idleTimeMillis without input, posts an
 * event asking the tip UI to show an idle notice; if the notice callback reports true, quitTask
 * posts a close event noticeTimeMillis later. The timer is enabled only while resumed and freeUser
 * are both true, which updateIdleState checks. Input events move idleDeadline forward without
 * reposting, and IdleTipTask reposts itself until it wakes exactly at the deadline. Both timers
 * run on a main-looper Handler.
 */
package com.netease.android.cloudgame.gaming.idle

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.api.ApiPaths
import app.event.EventBusHolder
import app.event.Subscribe
import app.gaming.GameSession
import gaming.ui.PaymentBallHandler
import app.log.Logger2
import com.netease.android.cloud.push.data.ResponseInputAction
import com.netease.android.cloudgame.config.CustomizeSettings
import com.netease.android.cloudgame.gaming.data.KeepAliveData
import com.netease.android.cloudgame.gaming.view.dialog.FullSpeedDownloadDialog
import com.netease.android.cloudgame.gaming.view.notify.UserIdleTipHandler
import com.netease.android.cloudgame.network.SimpleHttp

/**
 * Listen to game input from client, and a quit hint would pop when
 * the player are idle for long enough.
 */
class UserIdleHandler(private val inputSender: GameSession) {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var idleEnabled = false
    private var tipShowing = false
    @JvmField var idleTimeMillis = 25 * 60 * 1000L// 无操作1500秒 主动提示弹窗
    @JvmField var noticeTimeMillis = 4 * 60 * 1000L// 提示弹窗显示240秒后 断开处理
    @JvmField var resumed = false// 生命周期是否为前台
    private var freeUser = false// 用户权限：普通用户
    @JvmField var vipUser = false// 用户权限：ALL用户
    /**
     * Based on SystemClock.uptimeMillis and moved forward by each startIdleTimer; IdleTipTask
     * compares it with its scheduledTime to tell whether input arrived after it was posted.
     */
    private var idleDeadline = 0L// 无操作截止时间
    private var fullSpeedDialogShowing = false

    private val idleTipTask: IdleTipTask = IdleTipTask()

    /**
     * Runs noticeTimeMillis after the notice callback reported true, unless hideIdleTip or
     * stopIdleTimer removes it first.
     */
    private val quitTask: Runnable = Runnable {
        Logger2.info("UserIdleHandler", "execute idle quit task, showing tip:$tipShowing")
        tipShowing = false
        //无操作断连等逻辑
        EventBusHolder.bus.post(UserIdleTipHandler.UserIdleTipEvent(false, tipShowingClose = true))
    }

    init {
        EventBusHolder.bus.register(this)

        // Each setting is read once at construction, with the current default passed as the
        // fallback.
        idleTimeMillis = CustomizeSettings.getLong(
            //无操作弹窗显示时间
            "customize_non_op_time", "wjdlglr_minimkt", idleTimeMillis
        )
        noticeTimeMillis = CustomizeSettings.getLong(
            //无操作提示时间
            "customize_non_op_notice_time", "wjdlglr_minimkt", noticeTimeMillis
        )
    }

    /**
     * Acts only while a tip is marked showing; because startIdleTimer calls this, any input after
     * the notice appears cancels the pending close event.
     */
    fun hideIdleTip() {
        if (tipShowing) {
            tipShowing = false
            mainHandler.removeCallbacks(quitTask)
            //无操作提示状态 关闭
            EventBusHolder.bus.post(UserIdleTipHandler.UserIdleTipEvent(false))
        }
    }

    //免费用户且游戏内 注册无操作任务事件，分发到游戏里断连
    fun updateIdleState() {
        // Only a change of the combined value starts or stops the timer, so repeated user-info
        // events with the same result don't reset a running countdown.
        val enabled = resumed && freeUser
        if (enabled != idleEnabled) {
            idleEnabled = enabled
            if (enabled) {
                //免费且游戏内，注册无操作任务事件，分发到游戏里断连
                startIdleTimer()
            } else {
                stopIdleTimer()
            }
        }
    }

    /**
     * Each input moves idleDeadline, but the task is posted only when none is pending
     * (scheduledTime 0). Example: input at 1000 with 1500000 idle time posts for 1501000; input at
     * 5000 only sets the deadline to 1505000, which the pending task finds when it wakes.
     */
    fun startIdleTimer() {
        if (!idleEnabled) {
            return
        }

        hideIdleTip()
        val now = SystemClock.uptimeMillis()
        idleDeadline = now + idleTimeMillis

        if (idleTipTask.scheduledTime == 0L) {
            idleTipTask.scheduledTime = idleDeadline
            mainHandler.removeCallbacks(idleTipTask)
            mainHandler.postDelayed(idleTipTask, idleTimeMillis)
        }
    }


    /**
     * Clearing scheduledTime lets the next startIdleTimer post a fresh task.
     */
    fun stopIdleTimer() {
        idleEnabled = false
        hideIdleTip()
        idleTipTask.scheduledTime = 0
        mainHandler.removeCallbacks(idleTipTask)
        mainHandler.removeCallbacks(quitTask)
    }

    @Subscribe("on_input_action")
    fun on(event: ResponseInputAction) {
        startIdleTimer()
    }

    @Subscribe("on_user_info_update")
    fun on(event: PaymentBallHandler.UserInfoEvent) {
        val userInfo = event.userInfo
        // vipUser is not set in this class; when true, the user counts as free whatever isGameFree
        // returns.
        freeUser = userInfo.isGameFree() || vipUser// treat as free user if is vip user
        updateIdleState()
    }

    @Subscribe("on_full_speed_dialog_show_or_dismiss")
    fun on(event: FullSpeedDownloadDialog.DownloadVisibilityEvent) {
        fullSpeedDialogShowing = event.visible
    }

    private inner class IdleTipTask : Runnable {

        /**
         * Deadline this run was posted for, or 0 when no run is pending.
         */
        var scheduledTime: Long = 0

        override fun run() {
            // diff 0 means no input since posting; diff > 0 means input moved the deadline later.
            // Example: posted for 1501000, deadline now 1505000, diff 4000, so the task reposts
            // itself for 1505000.
            val diff = idleDeadline - scheduledTime//默认为0，stop任务时scheduledTime清0，不为0的重新发起idle任务
            Logger2.info("UserIdleHandler", "execute idle tip task, showing tip:$tipShowing, diff time:$diff")

            if (diff == 0L) {
                // While the download dialog is open, the notice is skipped: the timer restarts for
                // a full period and an input of 0 with "0" is sent to the session.
                if (fullSpeedDialogShowing) {
                    scheduledTime = 0
                    startIdleTimer()
                    inputSender.sendInput(0, "0")
                    return
                }

                fullSpeedDialogShowing.let { dialogShowing ->
                    if (dialogShowing) {
                        val httpRequest = KeepAliveRequest(ApiPaths.buildUrl("/api/v2/users/micro_keep_alive"))
                        httpRequest.successCallback = KeepAliveCallback()
                        httpRequest.failureCallback = object : SimpleHttp.FailureCallback {
                            override fun onFailure(errCode: Int, msg: String?) {
                                EventBusHolder.bus.post(UserIdleTipHandler.UserIdleTipEvent(true, blockTime = noticeTimeMillis) {
                                    if (it) {
                                        restartQuitTask()
                                    }
                                })
                                scheduledTime = 0
                            }
                        }
                        SimpleHttp.instance.enqueue(httpRequest)
                    } else {
                        // The notice is shown with noticeTimeMillis as its block time; clearing
                        // scheduledTime lets the next input post a new idle task.
                        EventBusHolder.bus.post(UserIdleTipHandler.UserIdleTipEvent(true, blockTime = noticeTimeMillis) {
                            if (it) {
                                restartQuitTask()
                            }
                        })
                        scheduledTime = 0
                    }
                }
            } else if (diff > 0) {
                scheduledTime = idleDeadline
                mainHandler.removeCallbacks(this)
                mainHandler.postAtTime(this, idleDeadline)
            }
        }

        private inner class KeepAliveCallback : SimpleHttp.SuccessCallback<KeepAliveData> {

            override fun onSuccess(data: KeepAliveData) {
                // A positive time left restarts the idle timer and sends that value as input; zero
                // or less shows the notice as the plain idle path does.
                if (data.keepAliveTimeLeft > 0) {
                    scheduledTime = 0
                    startIdleTimer()
                    inputSender.sendInput(0, data.keepAliveTimeLeft.toString())
                    Logger2.info("UserIdleHandler", "keep alive time left: ${data.keepAliveTimeLeft}")
                } else {
                    EventBusHolder.bus.post(UserIdleTipHandler.UserIdleTipEvent(true, blockTime = noticeTimeMillis) {
                        if (it) {
                            restartQuitTask()
                        }
                    })
                    scheduledTime = 0
                }
            }
        }
    }

    /**
     * Marks the tip as showing so hideIdleTip can cancel it, and replaces any pending quitTask so
     * one close event fires noticeTimeMillis later.
     */
    private fun restartQuitTask() {
        tipShowing = true
        mainHandler.removeCallbacks(quitTask)
        mainHandler.postDelayed(quitTask, noticeTimeMillis)
    }


    /**
     * Adds nothing to SimpleHttp.Request beyond fixing the response type to KeepAliveData.
     */
    private class KeepAliveRequest(url: String) : SimpleHttp.Request<KeepAliveData>(url)

}
