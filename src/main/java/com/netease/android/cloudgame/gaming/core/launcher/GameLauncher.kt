/*
 * Takes a cloud-game launch from the first tap to a running session. It runs entry checks
 * (cellular warning, PC lock, trial time, conflict with another game, quality choice), loads user
 * info, fetches media servers, runs bandwidth and latency tests, and requests a ticket whose
 * answer opens the mobile or PC runtime activity. The steps are linked by BackgroundTask objects:
 * each check resolves its task to let the next one run, or rejects it or leaves it pending to stop
 * the chain. The single DefaultLauncher holds the shared state (speed configs, sorted servers, the
 * pending queue launch, the status) and reports progress to StatusListeners; every failure goes
 * through failWithStatus, which publishes FAIL with a StatusInfo.
 */
package com.netease.android.cloudgame.gaming.core.launcher

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.CountDownTimer
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import com.netease.android.cloud.push.data.DataGamesPlaying
import com.netease.android.cloud.push.data.DataQueueStatus
import com.netease.android.cloud.push.data.DataTicket
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.BaseDialog
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.gaming.MobileActivity
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.gaming.RuntimeActivity
import com.netease.android.cloudgame.gaming.core.RuntimeRequest
import com.netease.android.cloudgame.gaming.net.MediaServerResponse
import com.netease.android.cloudgame.gaming.net.SpeedResponse
import com.netease.android.cloudgame.gaming.view.dialog.BadNetworkDownloadDialog
import com.netease.android.cloudgame.gaming.view.dialog.GameBadNetworkDialog
import com.netease.android.cloudgame.gaming.view.dialog.GameConfirmDialog
import com.netease.android.cloudgame.gaming.view.dialog.GameMobileNetworkRemindDialog
import com.netease.android.cloudgame.gaming.view.dialog.GameOnlyCoinDialog
import com.netease.android.cloudgame.gaming.view.dialog.MiniDownloadDialog
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.TicketResponse
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey
import com.netease.android.cloudgame.plugin.export.interfaces.LoginImpl
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.encodeBytes
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResColor
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.isActivityAlive
import com.netease.android.cloudgame.utils.isSameText
import com.netease.android.cloudgame.utils.orDefault
import com.netease.android.cloudgame.utils.setOnClickFastListener
import com.netease.android.cloudgame.utils.toFixedByteArray
import app.settings.MiniConfig2
import app.cloud.client.base.config.store.LocalPrefs
import app.EnhanceSdk
import app.gaming.download.DownloadData
import app.gaming.StateTracker
import app.gaming.session.launcher.BandwidthDetectListener
import app.gaming.session.launcher.BandwidthTestFailure
import app.gaming.session.launcher.LaunchReconnectCallback
import app.gaming.session.launcher.LaunchBandwidthCallback
import app.gaming.session.launcher.LaunchStopCallback
import app.gaming.session.launcher.LaunchFinishCallback
import app.gaming.session.launcher.GameCheckUtil
import app.gaming.session.launcher.LaunchResumeCallback
import app.gaming.session.launcher.LaunchSpeedCallback
import app.gaming.session.launcher.LaunchCompleteCallback
import app.gaming.session.launcher.LaunchEnterCallback
import app.gaming.session.launcher.LaunchExitCallback
import app.gaming.session.launcher.LaunchPrepareCallback
import app.gaming.session.launcher.LauncherError
import app.gaming.session.launcher.LauncherPrefs
import app.gaming.session.launcher.MediaServerUtil
import app.gaming.session.launcher.LaunchButtonClickListener
import app.gaming.session.launcher.NetworkTestHandler
import app.gaming.session.launcher.PushQueueWatcher
import app.gaming.session.launcher.TrialGameRemainRequest
import app.gaming.session.launcher.UnlockHighGameRequest
import app.gaming.queue.QueueStatusDialog
import app.gaming.session.launcher.GameLaunchCallback
import app.cloud.client.base.gaming.service.GamingDataStore
import app.cloud.client.base.gaming.service.TicketLoader
import app.cloud.client.base.gaming.service.TicketRequester
import app.log.Logger2
import app.event.EventBusHolder
import app.event.Subscribe
import app.gaming.session.launcher.GameEnterRequest
import com.netease.android.cloud.push.data.ResponseQueueSuccess
import app.api.ApiPaths
import app.core.network.NetworkChangeListener
import app.core.network.NetworkMonitor2
import app.cloud.client.base.notice.NoticeServiceImpl
import app.cloud.client.base.notice.Notices
import app.core.ServiceLocator
import app.push.PushSettings
import com.netease.android.cloudgame.gaming.data.GameInfo
import app.base.service.export.data.QueuePosition
import app.cloud.client.base.plugin.game.service.GameService
import app.mini.MiniPlatformManager
import app.cloud.client.base.plugin.game.service.PushService
import app.cloud.client.base.plugin.game.service.UserService
import app.cloud.client.base.plugin.game.service.VipService
import app.cloud.client.base.plugin.game.toast.TopToast
import app.speedtest.SpeedTester
import app.core.common.thread.ThreadPool
import app.ui.dialog.CommonDialog
import app.ui.dialog.MessageDialog
import app.util.BackgroundTask
import app.cloud.client.base.util.DateUtils
import app.util.PackageUtils
import app.util.ResolutionUtils
import app.push.model.DestroyTicketRequest
import app.push.model.EnqueueRequest
import app.push2.NotifyHandler
import com.netease.android.cloudgame.utils.asToast
import com.netease.android.cloudgame.utils.highlightText
import java.lang.ref.WeakReference
import java.nio.charset.StandardCharsets
import java.util.Collections
import java.util.Locale
import java.util.regex.Pattern
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Public face of the launcher: callers use the shared instance, and only startGame (queueing) is
 * part of the abstract contract.
 */
abstract class GameLauncher {

    companion object {
        /**
         * The one DefaultLauncher built here, created when the companion initializes, so its init
         * block (network comparison, SpeedTester hooks, event-bus registration) runs a single time
         * for the class.
         */
        @JvmField
        val instance: GameLauncher = DefaultLauncher()

        /**
         * 请求过于频繁错误码
         */
        @JvmField
        var TOO_FREQUENT_CODE = -2
    }

    /**
     * Asks the push channel to queue the user for gameCode in region; region and the queue
     * position may be null.
     */
    abstract fun startGame(activity: Activity, gameCode: String?, region: String?, request: QueuePosition?)

    /**
     * Mutable description of one launch attempt passed through the detection chain; the
     * bad-network paths set useLowQuality and needBandwidthTest on it in place, which is why the
     * retry paths work on a duplicate.
     */
    class LaunchRequest(
        @JvmField var activity: Activity,
        @JvmField var gameCode: String?,
        @JvmField var isMobile: Boolean,
        @JvmField var useLowQuality: Boolean,
        @JvmField var hasBluray: Boolean
    ) {
        // 是否需要带宽检测
        @JvmField
        var needBandwidthTest = false
        // When true, ticket error 1250 may start one fresh server fetch with a forced bandwidth
        // test. Every retry copy sets this false, so a second 1250 on the same launch fails
        // instead of looping.
        @JvmField
        var retryable = true

        // Copies the five constructor values and both flags into a new object. onRefreshClick and
        // the 1250 path then change the copy's flags without touching the request that is still
        // referenced elsewhere, for example by dialog listeners.
        fun duplicate(): LaunchRequest {
            val copy = LaunchRequest(activity, gameCode, isMobile, useLowQuality, hasBluray)
            copy.needBandwidthTest = needBandwidthTest
            copy.retryable = retryable
            return copy
        }
    }

    /**
     * Stateful launcher that runs every launch stage. Each stage reads and writes the shared
     * fields (servers, speeds, status) instead of passing them along, so stages must run in chain
     * order: mediaServers is set before the latency test, currentSpeed before reporting, and both
     * before the ticket request.
     */
    class DefaultLauncher : GameLauncher() {

        /**
         * Speed config for the game type being launched, chosen by setSpeed from mobileSpeed or
         * pcSpeed. It is read when building reports and the pre-start JSON and when picking the
         * start quality; it is null until a config has been fetched for that type.
         */
        @JvmField
        var currentSpeed: SpeedResponse? = null
        @JvmField
        var mobileSpeed: SpeedResponse? = null
        @JvmField
        var pcSpeed: SpeedResponse? = null
        /**
         * Servers of the current attempt. They are replaced by the fetched list, then by the
         * latency result list (sorted in place), and cleared on ticket error 1250 so the retry
         * fetches new ones.
         */
        @JvmField
        var mediaServers: List<MediaServerResponse>? = null
        /**
         * The one countdown that drives progress. setLauncherStatus and startStatusCountdown
         * cancel it first, so two stages never report progress at the same time.
         */
        @JvmField
        var progressTimer: CountDownTimer? = null
        /**
         * Created lazily by startGame; its activityMap ties each enqueue requestId to the activity
         * that sent it.
         */
        @JvmField
        var queueHelper: PushQueueWatcher? = null
        /**
         * Every status change and every countdown tick goes to each entry here; a HashSet keeps a
         * listener that is added twice from getting two calls.
         */
        @JvmField
        val listeners = HashSet<StatusListener>(2)
        /**
         * Current stage. getTicketStatus treats PENDING, both detecting stages, PENDING_TICKET and
         * QUEUING as busy, and while busy launch and checkTicketAndStart refuse to start again.
         */
        @JvmField
        var status = LauncherStatus.INIT
        // 网络测试方式
        @JvmField
        var networkTestMethod = "ping"

        // 网络发生变化时是否重新检测
        @JvmField
        var reTestIfNetworkChanged = false
        // 用户记住的画质选择, 网络变化后清空
        @JvmField
        var rememberChoiceIfNetworkNotChange: Boolean? = null
        /**
         * Set once by registerNetworkListener; the non-null value is the guard that keeps a second
         * listener from being added to NetworkMonitor2.
         */
        @JvmField
        var networkListener: NetworkChangeListener? = null

        @JvmField
        var callbackGetPreStartId = false
        @JvmField
        var callbackStartQueue = false
        @JvmField
        var resetMobileRegionSpeed = false

        /**
         * A bandwidth task started elsewhere. detectBandwidth waits for it to settle, success or
         * error, before measuring again, then clears it so only one launch waits on it.
         */
        @JvmField
        var startBandwidthDetectTask: BackgroundTask? = null
        /**
         * A latency task started elsewhere that startLatencyDetect waits for before its own
         * detection; while null, detection starts at once.
         */
        @JvmField
        var startLatencyDetectTask: BackgroundTask? = null

        /**
         * Shared latency tester. Its latencyResults and latencyCache let doLatencyDetect skip a
         * new measurement, and registerNetworkListener clears both when the network changes.
         */
        @JvmField
        val networkTestHandler = NetworkTestHandler()

        @JvmField
        var isSilent = false

        // 上次测得的网络带宽, 仅在网络名称相同且6小时之内有效
        @JvmField
        var lastValidBps: Long

        /**
         * Restores the last measured bandwidth only if it was taken on the same network within six
         * hours. Otherwise lastValidBps starts at 0, and setSpeed then writes 0 into the chosen
         * speed config.
         */
        init {
            val flutterSP = LauncherPrefs.prefs
            var currentNetwork = ""
            val lastNetwork = flutterSP.getString("network", "")
            val info = NetworkMonitor2.instance.getActiveNetworkInfo()
            if (info != null) {
                // The network is identified by type and subtype, formatted as "type[subtype]", for
                // example "MOBILE[LTE]"; with no active network the name stays empty.
                currentNetwork = String.format("%s[%s]", info.typeName ?: "", info.subtypeName ?: "")
            }
            // 21600000 ms is the six-hour window. Math.abs measures distance either way, so a test
            // time slightly in the future, after a clock change, still counts as recent.
            val isValid = lastNetwork == currentNetwork &&
                    Math.abs(System.currentTimeMillis() - LauncherPrefs.prefs.getLong("test_time", 0L)) <= 21600000
            // The stored bandwidth is multiplied by 8 into lastValidBps; for example a stored
            // 1,500,000 gives 12,000,000, and a stale or missing entry gives 0.
            lastValidBps = (if (isValid) LauncherPrefs.getLastBandwidth() else 0L) * 8L

            Logger2.info("GameLauncher", "last valid bps:$lastValidBps")

            // SpeedTester runs its work and logging through NetworkTestHandler, so bandwidth tests
            // use the same threads and log levels as latency tests.
            SpeedTester.callbacks.executor = NetworkTestHandler::runOnThread
            SpeedTester.callbacks.logger = NetworkTestHandler::logByLevel
            // Registration is what lets on(ResponseQueueSuccess) receive "queue_success" events;
            // nothing here unregisters it, which fits the launcher living as long as the shared
            // instance.
            EventBusHolder.bus.register(this)
        }

        // 启动入口: 获取游戏信息后依次执行启动前的检查
        fun launch(activity: Activity, gameCode: String) {
            // A launch already in a busy stage makes this return with no feedback, so a repeated
            // tap does not start a second chain alongside the first.
            if (getTicketStatus()) return
            isSilent = true
            SimpleHttp.PostRequest.enqueue(GameEnterRequest(this, ApiPaths.formatUrl("/api/v2/games/%s", gameCode), activity))
        }

        // 排队成功并确认后, 用排队所得的ticket开启游戏
        @Subscribe("queue_success")
        fun on(event: ResponseQueueSuccess) {
            // queueLaunch is set only by queueInRegion; with nothing queued the event is ignored.
            val launch = queueLaunch ?: return
            // An event for another game, or arriving after the activity died, leaves queueLaunch
            // in place, so a later matching event can still start the game.
            if (event.gameCode != launch.gameCode || !isActivityAlive(launch.activity)) return
            // Cleared before the ticket request, so a duplicate queue_success event for the same
            // game cannot ask for a second ticket.
            queueLaunch = null
            setLauncherStatus(LauncherStatus.PENDING_TICKET, null)
            // The queue ticket goes through requestTicket into buildPreStartJson and ends up under
            // "extra" as queue_ticket. The ticket asks for the single queued region, and a null
            // region becomes one empty string.
            requestTicket(launch, listOf(queueRegion ?: ""), mapOf("queue_ticket" to event.ticket))
        }

        @JvmField
        var queueLaunch: LaunchRequest? = null
        @JvmField
        var queueRegion: String? = null

        /**
         * Static bridges used by the callback classes. Each turns a callback shape (result, view
         * or code plus message) into a call on the launcher or a resolve or reject of a
         * BackgroundTask.
         */
        companion object {
            @JvmStatic
            fun resolveWithNull(task: BackgroundTask, result: Any?): Any? {
                task.resolve(null)
                return null
            }

            @JvmStatic
            fun resolveTask(task: BackgroundTask) {
                task.resolve(null)
            }

            /**
             * The dialog's cancel button means "use low quality". The step resolves with true so
             * the value passed on matches gameInfo.useLowQuality, and onChooseDefaultQuality
             * mirrors it with false.
             */
            @JvmStatic
            fun onChooseLowQuality(gameInfo: GameInfo, dialog: CommonDialog, task: BackgroundTask, view: View?) {
                gameInfo.useLowQuality = true
                dialog.dismiss()
                task.resolve(true)
            }

            @JvmStatic
            fun onChooseDefaultQuality(gameInfo: GameInfo, dialog: CommonDialog, task: BackgroundTask, view: View?) {
                gameInfo.useLowQuality = false
                dialog.dismiss()
                task.resolve(false)
            }

            @JvmStatic
            fun failWithCode(launcher: DefaultLauncher, code: Int, message: String?) {
                launcher.failWithCodeMessage(code, message, null)
            }

            // 处理ticket error
            @JvmStatic
            fun handleTicketError(launcher: DefaultLauncher, launch: LaunchRequest, code: Int, message: String?, data: JSONObject?) {
                // Sorts a ticket error by code into a retry, a region choice, a queue flow or a
                // plain failure; the activity check comes first, so no dialog is ever shown on a
                // dead activity.
                Logger2.error("GameLauncher", "code: $code, msg: $message")
                // The failure text is "message [code]", for example "busy [1781]", and the stage
                // recorded is the one the launcher was in when the ticket failed.
                if (!isActivityAlive(launch.activity)) {
                    launcher.failWithStatus(launcher.status, String.format("%s [%s]", message, code), code, null)
                } else if (code == 1250 && launch.retryable) {
                    // Clearing servers, all speed configs and lastValidBps makes the rerun start
                    // from scratch: new server list, new speed config, and setSpeed now writes 0
                    // instead of the old bandwidth.
                    launcher.mediaServers = null
                    launcher.currentSpeed = null
                    launcher.mobileSpeed = null
                    launcher.pcSpeed = null
                    launcher.lastValidBps = 0L
                    // The copy is forced to measure bandwidth and marked non-retryable, so this
                    // path runs at most once per launch.
                    val request = launch.duplicate()
                    request.needBandwidthTest = true
                    request.retryable = false
                    launcher.fetchServersAndTest(request)
                } else if (code == 1209) {
                    // No container free: the first entry of "regions" and of "queue_out_regions"
                    // are the two candidate regions for GameLaunchCallback, which receives the
                    // chosen one; closing the dialog resets to INIT.
                    val checker = GameCheckUtil.instance
                    val activity = launch.activity
                    val onRegion = GameLaunchCallback(launcher, data, launch, code)
                    val onClose = Runnable { launcher.resetToInit() }
                    Logger2.info("GameCheckUtil", "handleNoGameContainer code $code, msg $message, data $data")
                    var region: String? = ""
                    var queueOutRegion: String? = ""
                    val regions = data?.optJSONArray("regions")
                    val queueOutRegions = data?.optJSONArray("queue_out_regions")
                    if ((regions?.length() ?: 0) > 0) {
                        region = regions!!.optString(0)
                    }
                    if ((queueOutRegions?.length() ?: 0) > 0) {
                        queueOutRegion = queueOutRegions!!.optString(0)
                    }
                    // The user is asked only when the two candidates differ. For example ["a"] and
                    // ["a"] go straight on with "a", while ["a"] and a missing array ("" ) open
                    // the dialog; two missing arrays go on with "".
                    if ((region ?: "") != (queueOutRegion ?: "")) {
                        val fastestRegion = data?.optString("fastest_region")
                        val fastestQueueOutRegion = data?.optString("fastest_queue_out_region")
                        checker.showRegionDialog(activity, fastestRegion, { onRegion.invoke(region) },
                            fastestQueueOutRegion, { onRegion.invoke(queueOutRegion) }, onClose)
                    } else {
                        onRegion.invoke(region)
                    }
                } else if (code == 1269) {
                    // Region offer: the dialog shows the fastest region names, a choice retries
                    // the ticket with that single region through retryWithRegion, and closing
                    // resets to INIT.
                    val checker = GameCheckUtil.instance
                    val activity = launch.activity
                    val onRegion: (String?) -> Unit = { region -> launcher.retryWithRegion(message, code, launch, region) }
                    val onClose = Runnable { launcher.resetToIdle() }
                    Logger2.info("GameCheckUtil", "handleNoGameContainer code $code, msg $message, data $data")
                    checker.showRegionDialog(activity, data?.optString("fastest_region_name"),
                        { onRegion(data?.optString("fastest_region")) },
                        data?.optString("fastest_queue_out_region_name"),
                        { onRegion(data?.optString("fastest_queue_out_region")) },
                        onClose)
                } else if (code != 9003 && code != 9002) {
                    // Every code other than 9002 and 9003 ends here in the same "message [code]"
                    // failure, whatever its value.
                    if (code == 1781) {
                        launcher.failWithStatus(launcher.status, String.format("%s [%s]", message, code), code, null)
                    } else if (code == 1415) {
                        launcher.failWithStatus(launcher.status, String.format("%s [%s]", message, code), code, null)
                    } else {
                        launcher.failWithStatus(launcher.status, String.format("%s [%s]", message, code), code, null)
                    }
                } else {
                    // Codes 9002 and 9003 use the other format, for example "busy[错误#9002]",
                    // through failWithCodeMessage.
                    launcher.failWithCodeMessage(code, message, null)
                }
            }

            @JvmStatic
            fun notifyStatus(launcher: DefaultLauncher, status: LauncherStatus) {
                launcher.setLauncherStatus(status, null)
            }

            @JvmStatic
            fun isActivityInvalid(launcher: DefaultLauncher, activity: Activity): Boolean {
                return launcher.checkActivityValid(activity)
            }

            // 移动网络提醒, 然后依次执行启动前的检查
            @JvmStatic
            fun startLaunchChecks(launcher: DefaultLauncher, activity: Activity, gameInfo: GameInfo) {
                // This task stands for the cellular step; it is resolved at once, or after the
                // user confirms the dialog, and the check pipeline below waits on it.
                val task = BackgroundTask()
                // Only cellular connections with traffic_remind_switch on get a warning; Wi-Fi or
                // the switch off resolve right away.
                if (NetworkMonitor2.instance.isCellular()) {
                    if (MiniConfig2.getBoolean("mini", "traffic_remind_switch", false)) {
                        (EnhanceSdk.getReporter() as ReporterImpl).reportUserActionWithParams("mini_use_net_pop", null)
                        // The game name in the tip comes from the config's "name" entry, falling
                        // back to gameInfo.gameName.
                        val name = orDefault(MiniConfig2.getStringOrNull("mini", "name"), gameInfo.gameName)
                        var tips: CharSequence = formatResString(R.string.gaming_use_mobile_network_tips_param, name)
                        val customTips: CharSequence? = MiniConfig2.getStringOrNull("mini", "cellular_start_game_text")
                        val highlight = MiniConfig2.getStringOrNull("mini", "cellular_start_game_highlight_text")
                        // Custom text replaces the formatted tip completely; the highlighting
                        // below then works on whichever text was kept.
                        if (customTips != null) {
                            tips = customTips
                        }
                        if (highlight != null) {
                            // The highlight config is a comma-separated list, so "free,data"
                            // highlights both words wherever highlightText finds them.
                            val words = Pattern.compile(",").split(highlight)
                            if (words.isNotEmpty()) {
                                tips = highlightText(tips, *words)
                            }
                        }
                        // Type 1 shows a blocking dialog at most once a day; any other type shows
                        // a top toast and goes on without waiting.
                        if (MiniConfig2.getInt("mini", "traffic_remind_type", 1) == 1) {
                            // After "don't remind" was ticked today, only a toast is shown and the
                            // launch goes on with no dialog.
                            if (DateUtils.instance.isToday(LocalPrefs.getLong("gaming_no_remind_date"))) {
                                getResString(R.string.gaming_toast_tips_when_mobile_network).asToast()
                                task.resolve(null)
                            } else {
                                val dialog = GameMobileNetworkRemindDialog(activity)
                                dialog.content = tips
                                dialog.title = getResString(R.string.gaming_current_using_mobile_network)
                                // Ticking the box stores the current time, which isToday above
                                // treats as today until the date changes.
                                dialog.remindCheckListener = { checked ->
                                    if (checked) {
                                        LocalPrefs.putLong("gaming_no_remind_date", System.currentTimeMillis())
                                    }
                                }
                                dialog.confirmListener = View.OnClickListener { task.resolve(null) }
                                // Closing the dialog publishes FAIL and rejects the task, so none
                                // of the later checks run.
                                dialog.closeListener = View.OnClickListener { launcher.onMobileNetworkCancel(task, it) }
                                dialog.show()
                            }
                        } else {
                            // Resolved before the toast appears, so the launch is not held up by
                            // the toast.
                            task.resolve(null)
                            val notice = Notices.service
                            // The duration is configured in seconds; the default of 5 becomes 5000
                            // ms.
                            val toast = TopToast(
                                MiniConfig2.getString("mini", "cellular_top_toast_content",
                                    getResString(com.netease.android.cloudgame.plugin.R.string.general_cellular_top_toast_content)),
                                MiniConfig2.getInt("mini", "cellular_top_toast_duration", 5) * 1000,
                                MiniConfig2.getString("mini", "cellular_top_toast_button_title",
                                    getResString(com.netease.android.cloudgame.plugin.R.string.general_cellular_top_toast_btn_txt))
                            )
                            (notice as NoticeServiceImpl).show(toast)
                        }
                    } else {
                        task.resolve(null)
                    }
                } else {
                    task.resolve(null)
                }
                // Order: PC lock, running game and trial time, trial limit, conflict with another
                // session, quality choice, then the entitlement check and network test in
                // startLaunch. Each block passes its lambda argument on as the step's param, and a
                // step whose task is never resolved leaves the later steps waiting.
                task.then { launcher.checkPcLock(activity, gameInfo, it) }
                    .then { launcher.checkGameAlreadyRunning(activity, gameInfo, it) }
                    .then { launcher.checkTrialTimeStep(gameInfo, it) }
                    .then { launcher.checkPlayingConflict(activity, gameInfo, it) }
                    .then { launcher.showQualityDialog(activity, gameInfo, it) }
                    .then { launcher.startLaunch(activity, gameInfo, it) }
            }

            // 检查Vip
            @JvmStatic
            fun checkQuotaAndStart(launcher: DefaultLauncher, activity: Activity, gameInfo: GameInfo, bgTask: BackgroundTask) {
                // A dead activity returns without resolving bgTask; FAIL has already been
                // published by checkActivityValid.
                if (launcher.checkActivityValid(activity)) {
                    return
                }
                // 付费游戏
                if (gameInfo.isOnlyCoin) {
                    // Pay-only games always go through GameOnlyCoinDialog; its boolean resolves
                    // bgTask or fails with the maintenance message in onOnlyCoinResult.
                    GameOnlyCoinDialog(activity, gameInfo) { result: Boolean -> launcher.onOnlyCoinResult(bgTask, result) }.show()
                    return
                }
                // Non-PC games that are not time-free and have no trial limit pass at once. PC
                // games, time-free games and limited trials go on to the ticket requester.
                if ("pc" != gameInfo.gameType && !gameInfo.isTimeFree()) {
                    val trialGameRemainResp = gameInfo.trialRemain
                    if (trialGameRemainResp == null || !trialGameRemainResp.isLimit()) {
                        bgTask.resolve(null)
                        return
                    }
                }
                val requester = ServiceLocator.getNamed("gaming", TicketRequester::class.java)
                val callback = LaunchCompleteCallback(launcher, activity, bgTask, gameInfo)
                val gameCode = gameInfo.gameCode
                // The async remaining-time load needs a game code and an existing remainCache;
                // otherwise the completion callback gets false directly.
                if (!gameCode.isNullOrEmpty() && requester.remainCache != null) {
                    ThreadPool.runAsync(
                        GameLaunchCallback(requester, gameInfo),
                        TicketLoader(requester, callback, gameInfo)
                    )
                } else {
                    callback.onResult(false)
                }
            }

            @JvmStatic
            fun failWithMessageOf(launcher: DefaultLauncher, message: String?) {
                launcher.failWithStatus(launcher.status, message, -1, null)
            }

            @JvmStatic
            fun passToTask(task: BackgroundTask, result: Any?): Any? {
                task.resolve(null)
                return null
            }

            @JvmStatic
            fun logMediaServersFail(code: Int, msg: String?) {
                Logger2.error("GameLauncher", "media servers fail, code:$code msg:$msg")
            }

            @JvmStatic
            fun failTask(task: BackgroundTask, code: Int, msg: String?) {
                task.reject(null)
            }

            @JvmStatic
            fun ignoreResult(result: Any?): Any? {
                return null
            }
        }

        /**
         * mediaServerList is the value fetchServersAndTest resolved with. Regions without a
         * cloud-game node either request a ticket at once or test only bandwidth; other regions
         * test bandwidth, then latency, then go through the speed and resume callbacks.
         */
        fun runMediaServerChain(request: LaunchRequest, mediaServerList: Any?): Any? {
            val isNoCGRegion = MediaServerResponse.isNoCGRegion(mediaServerList)
            if (isNoCGRegion) {
                if (MediaServerResponse.isNoTestBandwidthRegion(mediaServerList)) {
                    Logger2.info("GameLauncher", "no cg region and no need test bandwidth, no need to do network test")
                    requestTicketFromRegions(request)
                    return null
                }
                Logger2.info("GameLauncher", "no cg region and only test bandwidth, do bandwidth test")
                // A network change since the last test forces a fresh bandwidth measurement even
                // when the cached speed config would pass.
                request.needBandwidthTest = request.needBandwidthTest || reTestIfNetworkChanged
                return detectBandwidth(request)
                    .then(LaunchBandwidthCallback(this, request))
                    .then(LaunchReconnectCallback(this, request))
            }
            request.needBandwidthTest = request.needBandwidthTest || reTestIfNetworkChanged
            return detectBandwidth(request)
                .then { startLatencyDetect(request, mediaServers) }
                .then(LaunchSpeedCallback(this, request))
                .then(LaunchResumeCallback(this, request))
        }

        fun startLatencyDetect(request: LaunchRequest, servers: List<MediaServerResponse>?): BackgroundTask {
            // The status is set first so progress starts moving through 50 to 70 while the latency
            // test waits or runs.
            setLauncherStatus(LauncherStatus.LATENCY_DETECTING, null)
            val pending = startLatencyDetectTask ?: return doLatencyDetect(request, servers, false)
            val task = BackgroundTask()
            startBandwidthDetectTask = null
            // The pending task may fail or succeed; either way the new detection runs once it
            // settles, so an earlier failure does not abort this launch.
            pending.catchError { task.resolve(null) }
            pending.then(LaunchExitCallback(task))
            return task.then { startLatencyAfterWait(request, servers, it) }
        }

        /**
         * Measures latency and decides whether the launch may go on. skipPassCheck is true only on
         * the bandwidth-failure path, where the user already accepted low quality and the test
         * just refreshes the results.
         */
        fun doLatencyDetect(request: LaunchRequest, servers: List<MediaServerResponse>?, skipPassCheck: Boolean): BackgroundTask {
            val task = BackgroundTask()
            // An empty server list fails with the unknown-error text and rejects, so nothing after
            // the latency step runs.
            if (servers == null || servers.isEmpty()) {
                failWithMessage(EnhanceSdk.getContext().getString(R.string.gaming_unknown_error))
                task.reject(null)
                return task
            }
            val speed = currentSpeed
            if (servers.isNotEmpty() && speed != null) {
                // A server counts as 1080-capable only if it offers 1080 and the current speed
                // config says the network supports its resolution type.
                for (response in servers) {
                    response.bandwidthSupport1080 = response.is1080 &&
                            speed.isNetworkQualitySupportGaming(response.resolutionType)
                }
            }
            val handler = networkTestHandler
            val callback = object : NetworkTestHandler.LatencyListener {
                override fun onLatencyResult(list: List<MediaServerResponse>?, pass: Boolean) {
                    Logger2.info("GameLauncher", "after latency detect, pass=$pass")
                    // The result list replaces mediaServers and is sorted, so findPingableServer,
                    // reportNetworkTest and the ticket region order all use the new measurements.
                    mediaServers = list
                    if (list != null && list.isNotEmpty()) {
                        MediaServerUtil.sortServers(mediaServers)
                    }
                    // The bad-network flag is cleared on every result and set again only when the
                    // user accepts low quality, so a good test undoes a past "low" choice for
                    // later reconnects.
                    LauncherPrefs.setBadNetwork(false)
                    if (skipPassCheck) {
                        task.resolve(null)
                        return
                    }
                    if (pass) {
                        task.resolve(null)
                    } else if (MiniConfig2.isLatencyIgnored() && MiniConfig2.isPacketLossIgnored()) {
                        task.resolve(null)
                    } else {
                        // If only latency is ignored, one server passing packet loss is enough;
                        // the next block is the mirror case with packet loss ignored.
                        if (MiniConfig2.isLatencyIgnored()) {
                            val current = mediaServers
                            if (current != null && current.isNotEmpty() && current.any { it.pckLossPass() }) {
                                task.resolve(null)
                                return
                            }
                        }
                        if (MiniConfig2.isPacketLossIgnored()) {
                            val current = mediaServers
                            if (current != null && current.isNotEmpty() && current.any { it.latencyPass() }) {
                                task.resolve(null)
                                return
                            }
                        }
                        // When configured, the user can enter at low quality: the request is
                        // changed in place and the bad-network flag is saved, which
                        // onUserInfoLoaded later reads to reconnect at "low". Otherwise the
                        // failure dialog is shown and the task is rejected.
                        if (MiniConfig2.isLowQualityOnBadNetwork()) {
                            showBadNetworkDialog(findPingableServer(), request, true, lastValidBps, {
                                (EnhanceSdk.getReporter() as ReporterImpl).reportUserActionWithParams("mini_speed_failed_startgame", null)
                                request.needBandwidthTest = true
                                request.useLowQuality = true
                                Logger2.info("GameLauncher", "SpeedTestNotPass by latency")
                                LauncherPrefs.setBadNetwork(true)
                                task.resolve(null)
                            }, { di -> onTipsCancel(task, di) })
                        } else {
                            showSpeedFailedDialog(findPingableServer(), request, true, lastValidBps)
                            task.reject(null)
                        }
                    }
                }

                // Cancelling the bad-network dialog publishes FAIL with an empty message and
                // rejects the pending task, ending the chain.
                fun onTipsCancel(pendingTask: BackgroundTask, dialog: DialogInterface?) {
                    failWithStatus(status, "", -1, null)
                    pendingTask.reject(null)
                }
            }
            // UDP-tested servers are compared with latencyResults and ping-tested ones with
            // latencyCache. If no new test is needed and the servers already passed, the old
            // result is reused; in every other case a new measurement runs.
            val needTest = if (MediaServerUtil.hasUdpTest(servers)) {
                MediaServerUtil.needUdpRetest(servers, handler.latencyResults)
            } else {
                MediaServerUtil.needPingRetest(servers, handler.latencyCache, null)
            }
            if (needTest) {
                handler.detectLatency(servers, callback)
            } else if (MediaServerUtil.isAlreadyPassed(servers)) {
                Logger2.info("NetworkTestHandler", "already pass using default")
                callback.onLatencyResult(servers, MediaServerUtil.isAlreadyPassed(servers))
            } else {
                handler.detectLatency(servers, callback)
            }
            return task
        }

        /**
         * Reports the network test without success or error callbacks, then shows a failure dialog
         * whose button restarts detection through onRefreshClick.
         */
        fun showSpeedFailedDialog(response: MediaServerResponse?, launch: LaunchRequest, detected: Boolean, bps: Long) {
            val reporter = EnhanceSdk.getReporter() as ReporterImpl
            var downloadInfo: DownloadData? = null
            reporter.reportUserActionWithParams("mini_speed_failed", null)
            reportNetworkTest(launch.gameCode, detected, null, null)
            // A dialog needs a server to show and a live activity; otherwise the fixed poor-signal
            // message is published as the failure.
            if (response != null && isActivityAlive(launch.activity)) {
                val listener = View.OnClickListener { onRefreshClick(launch, it) }
                // The download dialog replaces the bad-network dialog only when both download
                // switches are on, the mini app is not installed and the DownloadData is valid.
                if (MiniConfig2.getBoolean("mini", "download_office_switch", false)) {
                    if (!PackageUtils.isMiniInstalled(CGApp.getAppContext()) &&
                        MiniConfig2.getBoolean("mini", "speed_test_download_office_switch", false)) {
                        val info = DownloadData(MiniConfig2.getApkPackage(), MiniConfig2.getDownloadUrl(),
                            MiniConfig2.getString("mini", "apk_md5", ""))
                        if (info.isValid()) {
                            downloadInfo = info
                        } else {
                            Logger2.warn("GameLauncher", "mini download data invalid")
                        }
                    }
                }
                val dialog: BaseDialog = if (downloadInfo != null) {
                    BadNetworkDownloadDialog(launch.activity, downloadInfo, listener)
                } else {
                    // The dialog gets whole MiB: 20,000,000 bps becomes floor(19.07) = 19.
                    GameBadNetworkDialog(launch.activity, response, detected, Math.floor(bps / 1024.0 / 1024.0).toLong(),
                        EnhanceSdk.getContext().getString(R.string.gaming_network_required),
                        EnhanceSdk.getContext().getString(R.string.gaming_network_test_retry), listener)
                }
                // The CancelHandler travels in the FAIL StatusInfo; cancelling the dialog calls
                // whatever callback a listener attached to it, and does nothing if none was
                // attached.
                val handler = CancelHandler()
                dialog.setOnCancelListener { handler.onCancel() }
                dialog.show()
                failWithStatus(status, "", -1, handler)
            } else {
                failWithStatus(status, "当前网络信号较差，请移动至网络较佳处并重新开启游戏", -1, null)
            }
        }

        fun failWithError(code: Int, message: String?) {
            failWithCodeMessage(code, message, null)
        }

        /**
         * Formats with Locale.US, for example message "timeout" and code 500 give
         * "timeout[错误#500]".
         */
        fun failWithCodeMessage(code: Int, message: String?, callback: CancelHandler?) {
            failWithStatus(status, String.format(Locale.US, "%s[错误#%s]", message, code), code, callback)
        }

        // 获取更多时长
        fun obtainMoreTime(activity: Activity, handler: CancelHandler) {
            // Without payment support a download dialog is shown instead, and dismissing it counts
            // as a cancel; with payment support the VIP page gets onCancel as its close callback.
            if (!MiniConfig2.isPaySupported()) {
                val dialog: BaseDialog = MiniDownloadDialog(activity)
                dialog.dismissListener = DialogInterface.OnDismissListener { handler.onCancel() }
                dialog.show()
            } else {
                ServiceLocator.get(VipService::class.java).openVipPage(activity, null, null, handler::onCancel, -1)
            }
        }

        /**
         * Runs on dismiss, after a button has set useLowQuality, so a ticked box stores that final
         * choice; showQualityDialog reuses it until a network change clears it.
         */
        fun saveRememberChoice(rememberCheckBox: CheckBox, gameInfo: GameInfo, dialog: DialogInterface?) {
            if (rememberCheckBox.isChecked) {
                rememberChoiceIfNetworkNotChange = gameInfo.useLowQuality
            }
        }

        /**
         * Maps stages to progress ranges: INIT, QUEUING and FAIL report 0, SUCCESS reports 100,
         * and timed stages report only through countdown ticks: PENDING 0–10, bandwidth 10–50,
         * latency 50–70, ticket 70–99.
         */
        fun setLauncherStatus(status: LauncherStatus, info: StatusInfo?) {
            Logger2.debug("onStatus", status)
            // Cancels the previous stage's countdown so its ticks cannot arrive after the new
            // status.
            progressTimer?.cancel()
            this.status = status
            when (status) {
                LauncherStatus.INIT,
                LauncherStatus.QUEUING,
                LauncherStatus.FAIL -> listeners.forEach { it.onStatusChanged(status, 0, info) }
                LauncherStatus.PENDING -> startStatusCountdown(status, 3000, 0, 10)
                LauncherStatus.BANDWIDTH_DETECTING ->
                    startStatusCountdown(status, SpeedTester.durations.bandwidthTestDuration.toInt(), 10, 50)
                LauncherStatus.LATENCY_DETECTING ->
                    startStatusCountdown(status, SpeedTester.durations.latencyTestDuration, 50, 70)
                LauncherStatus.PENDING_TICKET -> startStatusCountdown(status, 3000, 70, 99)
                LauncherStatus.SUCCESS -> listeners.forEach { it.onStatusChanged(status, 100, info) }
            }
        }

        /**
         * The status argument is the stage where the failure happened; it goes into StatusInfo
         * while the launcher itself becomes FAIL. queueInRegion passes QUEUING this way, so
         * listeners see a queued result while getTicketStatus reads FAIL.
         */
        fun failWithStatus(status: LauncherStatus, message: String?, code: Int, callback: CancelHandler?) {
            val statusInfo = StatusInfo(status, mediaServers, currentSpeed, message, code)
            statusInfo.callback = callback
            setLauncherStatus(LauncherStatus.FAIL, statusInfo)
        }

        fun failWithMessage(message: String?) {
            failWithStatus(status, message, -1, null)
        }

        /**
         * Closing the mobile-network dialog fails with a null message and rejects the task, so the
         * later checks never run.
         */
        fun onMobileNetworkCancel(task: BackgroundTask, view: View?) {
            failWithMessage(null)
            task.reject(null)
        }

        fun failWithAction(message: String?, code: Int, callback: CancelHandler?) {
            failWithStatus(status, message, code, callback)
        }

        /**
         * 预启动
         */
        fun preStartRegions(request: LaunchRequest, servers: List<MediaServerResponse>) {
            // Sorts the caller's list in place, then keeps regions in that order. With both checks
            // ignored every region is kept; UDP-tested servers need a passing score, others a
            // passing delay or ignored latency.
            MediaServerUtil.sortServers(servers)
            val regions = ArrayList<String>()
            for (server in servers) {
                if (MiniConfig2.isLatencyIgnored() && MiniConfig2.isPacketLossIgnored()) {
                    regions.add(server.region)
                    continue
                }
                if (server.isUdpTest() && server.isScorePass()) {
                    regions.add(server.region)
                    continue
                }
                if (!server.isUdpTest() && (server.isDelayPass() || MiniConfig2.isLatencyIgnored())) {
                    regions.add(server.region)
                }
            }
            // With no passing region, pre-start is skipped and only a warning is logged.
            if (regions.isEmpty()) {
                Logger2.warn("GameLauncher", "no region for pre start")
                return
            }

            val extraInfo = HashMap<String, Any?>()
            // The game id is used as the extra game_id value and as the key material below.
            val gameId = ServiceLocator.get(MiniPlatformManager::class.java).getConfig(ConfigKey.GAME_ID)
            extraInfo["game_id"] = gameId
            extraInfo["device_id"] = DevicesUtils.getDeviceId()
            val json = buildPreStartJson(request, regions, extraInfo)
            Logger2.debug("GameLauncher", "pre start content", json.toString())

            // 以游戏id为密钥, AES/CBC/PKCS5Padding 加密请求内容
            val key = gameId.toFixedByteArray(24)
            val content = json.toString().toByteArray(StandardCharsets.UTF_8)
            val iv = "<prestart-iv>".toFixedByteArray(16)
            var encrypted: ByteArray? = null
            if (content.isNotEmpty() && key.isNotEmpty()) {
                try {
                    val spec = SecretKeySpec(key, "AES")
                    val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                    if (iv.isEmpty()) {
                        cipher.init(Cipher.ENCRYPT_MODE, spec)
                    } else {
                        cipher.init(Cipher.ENCRYPT_MODE, spec, IvParameterSpec(iv))
                    }
                    encrypted = cipher.doFinal(content)
                } catch (e: Throwable) {
                    Logger2.exception("Encrypt", e)
                }
            }
            val body = encrypted

            val preStartRequest = object : SimpleHttp.PostRequest<Map<String, Any?>>(ApiPaths.server.baseUrl + "/api/v1/game_prestart") {
                init {
                    val appId = ServiceLocator.get(MiniPlatformManager::class.java).getConfig(ConfigKey.GAME_ID)
                    // 覆盖默认的 Authorization
                    if (headers != null && SimpleHttp.PostRequest.defaultHeaders != null) {
                        val map = HashMap(SimpleHttp.PostRequest.defaultHeaders)
                        headers = map
                        map["Authorization"] = appId
                    }
                    // The ciphertext is passed through encodeBytes before it is sent as the body.
                    this.body = if (body == null) null else encodeBytes(body)
                    // Timeout is tripled because pre-start waits on the server side; requestTicket
                    // does the same.
                    timeout *= 3
                    successCallback = SimpleHttp.SuccessCallback<Map<String, Any?>> { response ->
                        val preStartId = response["prestart_id"]?.toString()
                        LauncherPrefs.prefs.edit().putString("prestart_id", preStartId).apply()
                    }
                    failCallback = SimpleHttp.FailCallback { code, msg ->
                        Logger2.error("GameLauncher", "pre start fail, code:$code msg:$msg")
                    }
                }
            }
            SimpleHttp.PostRequest.enqueue(preStartRequest)
        }

        // 获取带宽测试、延迟测试地址
        fun fetchMediaServers(gameCode: String?, success: SimpleHttp.SuccessCallback<MediaServerResponse.MediaServerResponses>?, error: SimpleHttp.FailCallback?) {
            // The API version follows PushSettings.isNewApi.
            val url = ApiPaths.buildUrl(if (PushSettings.getInstance().isNewApi()) "/api/v2/media-servers" else "/api/v1/media-servers")
            val request = object : SimpleHttp.GetRequest<MediaServerResponse.MediaServerResponses>(url) {
                init {
                    params["game_id"] = ServiceLocator.get(MiniPlatformManager::class.java).getConfig(ConfigKey.GAME_ID)
                    params["game_code"] = gameCode
                    // support_1080 lets the server choose resolution offers for this device.
                    params["support_1080"] = DevicesUtils.isSupport1080(EnhanceSdk.getContext())
                    successCallback = SimpleHttp.SuccessCallback<MediaServerResponse.MediaServerResponses> { servers ->
                        val newList = MediaServerResponse.MediaServerResponses()
                        for (server in servers) {
                            // Regions with these three prefixes are dropped here, and
                            // startRuntimeFromTicket turns tickets for the same prefixes into a
                            // maintenance failure.
                            if (server.isHmyRegion() || server.isHszRegion() || server.isAliRegion()) {
                                continue
                            }
                            newList.add(server)
                        }
                        success?.onSuccess(newList)
                    }
                    failCallback = error
                }
            }
            SimpleHttp.PostRequest.enqueue(request)
        }

        /**
         * While busy, the current status is published again, which for a timed stage restarts its
         * countdown from that stage's lower bound, and nothing new starts.
         */
        fun checkTicketAndStart(activity: Activity, gameCode: String?, gameType: String?, gameInfo: GameInfo, useLowQuality: Boolean) {
            if (getTicketStatus()) {
                setLauncherStatus(status, null)
                return
            }
            setLauncherStatus(LauncherStatus.PENDING, null)
            // User info decides entitlement and whether a session can be resumed; load errors fail
            // through failWithError with the "[错误#code]" format.
            ServiceLocator.get(UserService::class.java).fetchUserInfo({ userInfo: UserInfoResponse ->
                onUserInfoLoaded(activity, gameType, gameInfo, gameCode, useLowQuality, userInfo)
            }, this::failWithError)
        }

        /**
         * Reporting requires servers and a speed config. The task resolves true once the report is
         * accepted; a report error fails with the server's code and rejects the task.
         */
        fun requestPendingTicket(gameCode: String?): BackgroundTask {
            setLauncherStatus(LauncherStatus.PENDING_TICKET, null)
            val task = BackgroundTask()
            val servers = mediaServers
            if (servers != null && servers.isNotEmpty() && currentSpeed != null) {
                reportNetworkTest(gameCode, true, { task.resolve(true) }, { code, msg -> onNetworkReportFail(task, code, msg) })
                return task
            }
            failWithMessage(EnhanceSdk.getContext().getString(R.string.gaming_unknown_error))
            task.reject(null)
            return task
        }

        // 上报网络测试结果
        fun reportNetworkTest(
            gameCode: String?,
            hasDetected: Boolean,
            success: SimpleHttp.SuccessCallback<SimpleHttp.Response>?,
            error: SimpleHttp.FailCallback?
        ) {
            // The report chooses a representative region and always sends the test method; latency
            // details are added only when a latency test ran.
            val servers = mediaServers
            Logger2.info(
                "GameLauncher", "report network, server isNullOrEmpty:" + (servers == null || servers.isEmpty()) +
                        " speed isNull:" + (currentSpeed == null) + " latency detected:" + hasDetected
            )
            // 取第一个通过的服务器, 都不通过时取第一个
            var regionInfo: MediaServerResponse? = null
            if (servers != null && servers.isNotEmpty()) {
                MediaServerUtil.sortServers(mediaServers)
                for (server in mediaServers!!) {
                    // Takes the first server in sorted order that passed, or any first server when
                    // latency is ignored. Example: [A fails, B passes, C passes] picks B; if all
                    // fail, A is picked by the fallback below.
                    if (!server.pass() && !MiniConfig2.isLatencyIgnored() || regionInfo != null) {
                        continue
                    }
                    regionInfo = server
                }
                if (regionInfo == null) {
                    regionInfo = mediaServers!![0]
                }
            }
            val finalServer = regionInfo
            val request = object : SimpleHttp.PostRequest<SimpleHttp.Response>(ApiPaths.server.baseUrl + "/api/v2/network-tests") {
                init {
                    params.put("gamecode", gameCode)
                    params.put("ua", "native android " + Build.VERSION.SDK_INT + "," + DevicesUtils.getDeviceModel())
                    params.put("network_test_method", networkTestMethod)
                    // Without a latency test no details, region or latency are sent, which is how
                    // showSpeedFailedDialog reports a test that stopped at bandwidth.
                    if (hasDetected) {
                        val details = buildNetworkTestDetails()
                        params.put("details", details)
                        if (finalServer != null) {
                            params.put("latency", finalServer.latencyMs)
                            params.put("region", finalServer.region)
                            params.put("ping_url", finalServer.pingUrl)
                        }
                    }
                    val speed = currentSpeed
                    // All speed fields come from the same config, so the reported qualities match
                    // the measured bandwidth.
                    if (speed != null) {
                        params.put("bandwidth", speed.getBytePreSeconds())
                        params.put("quality", currentSpeed!!.getQuality720())
                        params.put("quality1080", currentSpeed!!.getQuality1080())
                        params.put("quality1081", currentSpeed!!.getQuality1081())
                        params.put("quality_required", MiniConfig2.getQualityRequired())
                        params.put("speed_url", currentSpeed!!.speedUrl)
                    }
                    successCallback = success
                    failCallback = error
                }
            }
            SimpleHttp.PostRequest.enqueue(request)
        }

        fun onOnlyCoinResult(bgTask: BackgroundTask, isExit: Boolean) {
            // true from the pay-only dialog continues the launch; false fails with the maintenance
            // message and leaves bgTask unresolved.
            if (isExit) {
                bgTask.resolve(null)
            } else {
                failWithStatus(status, "游戏维护中，请稍候尝试开启", -1, null)
            }
        }

        // 弹出网络状态较差的弹窗
        fun showBadNetworkDialog(
            response: MediaServerResponse?, launch: LaunchRequest, pass: Boolean, bps: Long,
            enterButtonClickListener: View.OnClickListener?, cancelListener: DialogInterface.OnCancelListener?
        ) {
            (EnhanceSdk.getReporter() as ReporterImpl).reportUserActionWithParams("mini_speed_failed_tips", null)
            // Needs a server and a live activity; otherwise the fixed poor-signal failure is
            // published and no dialog appears.
            if (response == null || !isActivityAlive(launch.activity)) {
                failWithStatus(status, "当前网络信号较差，请移动至网络较佳处并重新开启游戏", -1, null)
                return
            }

            // Wrapped so a null enter listener still gives a working button that does nothing.
            val listener = View.OnClickListener {
                enterButtonClickListener?.onClick(it)
            }

            val dialog: BaseDialog = GameBadNetworkDialog(
                launch.activity, response, pass,
                Math.floor(bps / 1024.0 / 1024.0).toLong(),
                EnhanceSdk.getContext().getString(R.string.gaming_test_recommend_network),
                EnhanceSdk.getContext().getString(R.string.gaming_test_enter_game),
                listener)
            // The cancel listener decides what cancelling means: rejecting the latency task, or
            // onDialogDismiss publishing FAIL.
            dialog.setOnCancelListener(cancelListener)
            dialog.show()
        }

        // 根据ticket开启游戏
        fun startRuntimeFromTicket(activity: Activity, ticketResponse: TicketResponse) {
            // A ticket without gateway, game code or game type publishes FAIL with no message or
            // code.
            if (TextUtils.isEmpty(ticketResponse.gatewayUrl) || TextUtils.isEmpty(ticketResponse.gameCode) || TextUtils.isEmpty(ticketResponse.gameType)) {
                setLauncherStatus(LauncherStatus.FAIL, null)
                return
            }

            // A non-positive bandwidth falls back to the last saved bandwidth.
            if (ticketResponse.bandwidth <= 0L) {
                ticketResponse.bandwidth = LauncherPrefs.getLastBandwidth()
            }

            // A null region becomes empty so the prefix checks below can run; an empty region
            // passes all three.
            if (ticketResponse.region == null) {
                ticketResponse.region = ""
            }
            if (ticketResponse.region!!.startsWith("hmy")) {
                failWithMessage(CGApp.getAppResources().getString(R.string.gaming_server_maintain))
                return
            }
            if (ticketResponse.region!!.startsWith("hsz")) {
                failWithMessage(CGApp.getAppResources().getString(R.string.gaming_server_maintain))
                return
            }
            if (ticketResponse.region!!.startsWith("ali")) {
                failWithMessage(CGApp.getAppResources().getString(R.string.gaming_server_maintain))
                return
            }

            // Mobile and PC requests differ: mobile adjusts quality to the ticket height and
            // carries last width and ticket size, while PC uses the ticket quality as is.
            if (isMobileType(ticketResponse.gameType)) {
                val session = PushSettings.getInstance()
                val request = RuntimeRequest.create()
                request.gameCode = ticketResponse.gameCode
                request.userId = session.getUid()
                request.token = session.getToken()
                request.encrypt = session.getAuthKey()
                request.socketUrl = ticketResponse.gatewayUrl
                request.bandwidth = ticketResponse.bandwidth
                request.quality = StateTracker.adjustQuality(ticketResponse.getQuality(), ticketResponse.getHeight())
                request.region = ticketResponse.region
                request.regionName = ticketResponse.regionName
                request.free = false
                request.pc = false
                request.width = ticketResponse.getWidth()
                request.height = ticketResponse.getHeight()
                request.lastWidth = ticketResponse.lastWidth
                request.ticketWidth = ticketResponse.ticketWidth
                request.ticketHeight = ticketResponse.ticketHeight
                request.liveTicket = null
                request.preferNetworkOperator = ticketResponse.preferOperator
                MobileActivity.startWithTransition(activity, request, true)
            } else {
                val session = PushSettings.getInstance()
                val request = RuntimeRequest.create()
                request.gameCode = ticketResponse.gameCode
                request.userId = session.getUid()
                request.token = session.getToken()
                request.encrypt = session.getAuthKey()
                request.socketUrl = ticketResponse.gatewayUrl
                request.quality = ticketResponse.getQuality()
                request.bandwidth = ticketResponse.bandwidth
                request.region = ticketResponse.region
                request.regionName = ticketResponse.regionName
                request.free = false
                request.pc = true
                request.width = ticketResponse.getWidth()
                request.height = ticketResponse.getHeight()
                request.liveTicket = null
                request.preferNetworkOperator = ticketResponse.preferOperator
                RuntimeActivity.startWithTransition(activity, request, true)
            }
            // SUCCESS is published after the runtime activity is started, reporting progress 100.
            setLauncherStatus(LauncherStatus.SUCCESS, null)
        }

        // 确认开始游戏
        fun confirmGameStart(activity: Activity, task: BackgroundTask, gameInfo: GameInfo, confirmed: Boolean) {
            // Skips the confirm dialog when already confirmed; the dialog's confirm resolves the
            // same task, and a dead activity leaves it unresolved.
            if (checkActivityValid(activity)) {
                return
            }
            if (confirmed) {
                task.resolve(null)
            } else {
                GameConfirmDialog(activity, gameInfo) {
                    task.resolve(null)
                }.show()
            }
        }

        /**
         * 获取服务器列表后开始网络检测
         */
        fun fetchServersAndTest(request: LaunchRequest) {
            (EnhanceSdk.getReporter() as ReporterImpl).reportUserActionWithParams("mini_speed_loading", null)
            // Entry to the network test for one LaunchRequest, used by a first launch, by the 1250
            // retry and by refresh.
            val gameCode = request.gameCode
            val activity = request.activity
            Logger2.info("GameLauncher", "pending get media servers")

            val task = BackgroundTask()
            fetchMediaServers(gameCode, { servers ->
                if (servers.isEmpty()) {
                    // An empty list after the region filter means maintenance; the task is
                    // rejected and no test runs.
                    failWithMessage(CGApp.getAppResources().getString(R.string.gaming_server_maintain))
                    task.reject(null)
                    return@fetchMediaServers
                }
                mediaServers = servers
                // The test method is taken from the server list and sent in network reports and
                // pre-start extras.
                networkTestMethod = MediaServerUtil.getTestMethod(servers)
                task.resolve(servers)
            }, { code, msg ->
                val callback: CancelHandler?
                if (code == 1208) {
                    callback = CancelHandler()
                    val dialog = MessageDialog(activity)
                    dialog.setMessage(R.string.gaming_start_game_no_time)
                    dialog.setSureButton(R.string.gaming_obtain_more_time, LaunchButtonClickListener(this, activity, callback))
                    dialog.setCancelButton(R.string.common_cancel) { callback.onCancel() }
                    dialog.show()
                } else {
                    callback = null
                }
                failWithCodeMessage(code, msg, callback)
                task.reject(null)
            })

            // The server chain runs only after the fetch resolves; a rejected fetch has already
            // published its failure.
            task.then { runMediaServerChain(request, it) }
        }

        // 显示选择档位提醒选择框
        fun showQualityDialog(activity: Activity, gameInfo: GameInfo, param: Any?): Any? {
            val task = BackgroundTask()
            // The choice is offered only on an unmetered network, on a 1080-capable device, and
            // when the game allows it; otherwise the default quality is used.
            if (!NetworkMonitor2.instance.isMetered() && DevicesUtils.isSupport1080(EnhanceSdk.getContext())) {
                val qualityConfig = gameInfo.qualityConfig
                if (qualityConfig != null && qualityConfig.allowQualityChoice) {
                    registerNetworkListener()
                    val remembered = rememberChoiceIfNetworkNotChange
                    // A remembered choice skips the dialog; the network listener registered just
                    // before clears it on the next network change.
                    if (remembered != null) {
                        gameInfo.useLowQuality = remembered
                        task.resolve(rememberChoiceIfNetworkNotChange)
                        return task
                    }
                    val layoutId = R.layout.gaming_select_quality_dialog
                    val windowMode = BaseDialog.WindowMode.WRAP
                    val cornerRadius = dpToPx(4)
                    val dialog = CommonDialog(activity, com.netease.android.cloudgame.commonui.R.style.AppTheme_DialogTheme)
                    dialog.layoutId = layoutId
                    dialog.contentText = null
                    dialog.titleText = null
                    dialog.cornerRadius = cornerRadius
                    dialog.windowMode = windowMode
                    dialog.dimBackground = true
                    dialog.viewCreatedListener = null
                    dialog.create()
                    // The dialog cannot be cancelled or closed from outside, so one of the two
                    // buttons must resolve the task.
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    val rememberCheckBox = dialog.findViewById<View>(R.id.remember_cb) as CheckBox
                    dialog.findViewById<View>(R.id.dialog_cancel).setOnClickFastListener {
                        onChooseLowQuality(gameInfo, dialog, task, it)
                    }
                    dialog.findViewById<View>(R.id.dialog_sure).setOnClickFastListener {
                        onChooseDefaultQuality(gameInfo, dialog, task, it)
                    }
                    dialog.dismissListener = DialogInterface.OnDismissListener {
                        saveRememberChoice(rememberCheckBox, gameInfo, it)
                    }
                    dialog.show()
                    return task
                }
            }
            // Default path: full quality, and the step resolves false.
            gameInfo.useLowQuality = false
            task.resolve(false)
            return task
        }

        fun startLaunch(activity: Activity, gameInfo: GameInfo, param: Any?): Any? {
            // Starts entitlement checking with the quality decided by showQualityDialog.
            checkTicketAndStart(activity, gameInfo.gameCode, gameInfo.gameType, gameInfo, gameInfo.useLowQuality)
            return null
        }

        // 查询云PC锁
        fun checkPcLock(activity: Activity, gameInfo: GameInfo, param: Any?): Any? {
            val result = BackgroundTask()
            val tags = gameInfo.tags
            // Only games tagged "pchigh" check the cloud PC lock; null tags count as untagged.
            if (tags?.contains("pchigh") ?: false) {
                val request = UnlockHighGameRequest(this,
                    ApiPaths.formatUrl("/api/v2/user_values?need_keys=%s", "user_cloud_pc_lock_status"), activity, result)
                SimpleHttp.PostRequest.enqueue(request)
            } else {
                result.resolve(null)
            }
            return result
        }

        fun checkGameAlreadyRunning(activity: Activity, gameInfo: GameInfo, param: Any?): Any? {
            val result = BackgroundTask()
            val code = gameInfo.gameCode
            val gaming = ServiceLocator.getNamed("gaming", GamingDataStore::class.java)

            // A game counts as running when its code matches the playing game, the held ticket or
            // the queue entry; an empty code never matches.
            val isAlreadyRunning = if (code.isNullOrEmpty()) false else {
                code == gaming.playingGame.value?.gameCode ||
                code == gaming.ticket.value?.gameCode ||
                code == gaming.queueStatus.value?.gameCode
            }

            // A running game skips the remaining-time request, since the session being returned to
            // needs no new trial check.
            if (isAlreadyRunning) {
                result.resolve(null)
            } else {
                val request = TrialGameRemainRequest(this,
                    ApiPaths.formatUrl("/api/v2/game_time_remain?game_code=%s", gameInfo.gameCode), activity, gameInfo, result)
                SimpleHttp.PostRequest.enqueue(request)
            }
            return result
        }

        fun checkTrialTimeStep(gameInfo: GameInfo, param: Any?): Any? {
            return checkTrialTime(gameInfo)
        }

        fun checkPlayingConflict(activity: Activity?, gameInfo: GameInfo, param: Any?): Any? {
            val result = BackgroundTask()
            // Priority: a playing game is checked first, then a queue entry, then a held ticket.
            val checker = GameCheckUtil.instance
            val nextStep = LaunchEnterCallback(result)

            val playing: DataGamesPlaying? = ServiceLocator.getNamed("gaming", GamingDataStore::class.java).playingGame.value
            if (playing != null) {
                // The same game already playing continues, so the launch can reconnect to it.
                if (isSameText(gameInfo.gameCode, playing.gameCode)) {
                    nextStep.invoke()
                } else if (MiniConfig2.getBoolean("mini", "disable_change_device_tips", false)) {
                    ServiceLocator.get(GameService::class.java).stopGame(playing.gameCode, null, null)
                    nextStep.invoke()
                } else {
                    val dialogText = SpannableStringBuilder(formatResString(R.string.gaming_playing_change_tip, playing.gameName))
                    // The highlight covers the first gameName.length characters of the formatted
                    // tip.
                    if (!playing.gameName.isNullOrEmpty()) {
                        dialogText.setSpan(ForegroundColorSpan(getResColor(R.color.default_highlight_color)), 0,
                            playing.gameName.length, 17)
                    }
                    checker.showChangeGameDialog(activity, dialogText, LaunchExitCallback(playing, nextStep))
                }
            } else {
                val queuing: DataQueueStatus? = ServiceLocator.getNamed("gaming", GamingDataStore::class.java).queueStatus.value
                if (queuing != null) {
                    // Queued for this same game: the queue status dialog is shown and result is
                    // never resolved here, so the launch stops at this step.
                    if (isSameText(gameInfo.gameCode, queuing.gameCode)) {
                        if (activity != null) {
                            QueueStatusDialog(queuing, activity).show()
                        }
                    } else {
                        val dialogText = SpannableStringBuilder(formatResString(R.string.gaming_queuing_change_tip, queuing.gameName))
                        if (!queuing.gameName.isNullOrEmpty()) {
                            dialogText.setSpan(ForegroundColorSpan(getResColor(R.color.default_highlight_color)), 0,
                                queuing.gameName.length, 17)
                        }
                        checker.showChangeGameDialog(activity, dialogText, LaunchCompleteCallback(nextStep))
                    }
                } else {
                    val ticket: DataTicket? = ServiceLocator.getNamed("gaming", GamingDataStore::class.java).ticket.value
                    if (ticket != null) {
                        if (isSameText(gameInfo.gameCode, ticket.gameCode)) {
                            nextStep.invoke()
                        } else {
                            val pushService = ServiceLocator.getNamed("push", PushService::class.java)
                            // A ticket for another game is dropped over push before continuing, so
                            // only one ticket is kept.
                            pushService.send(DestroyTicketRequest().toString())
                            nextStep.invoke()
                        }
                    } else {
                        nextStep.invoke()
                    }
                }
            }
            return result
        }

        override fun startGame(activity: Activity, gameCode: String?, region: String?, request: QueuePosition?) {
            (EnhanceSdk.getReporter() as ReporterImpl).reportUserActionWithParams("mini_queue", null)
            // Created on the first queue request and kept for later ones.
            if (queueHelper == null) {
                queueHelper = PushQueueWatcher()
            }
            val helper = queueHelper!!
            // 设备信息屏幕大小
            val point = ResolutionUtils.getResolution(activity)
            // The enqueue request carries the device's encoders and screen size, as the ticket
            // request does.
            val enqueueRequest = EnqueueRequest(gameCode, region, DevicesUtils.getEncoders(EnhanceSdk.getContext()), point.x, point.y)
            enqueueRequest.queuePosition = request
            ServiceLocator.getNamed("push", PushService::class.java).send(enqueueRequest.toString())
            // the queue's turn comes as a notification: ask for them when they are off
            NotifyHandler.requestNotificationPermission(activity)
            // Before adding the new entry, entries whose activity is gone or collected are
            // removed, so the map holds only live requesters.
            val activities = helper.activityMap
            if (activities == null) {
                helper.activityMap = HashMap()
            } else if (activities.isNotEmpty()) {
                val iterator = helper.activityMap!!.entries.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    if (next.value != null && isActivityAlive(next.value.get())) {
                        continue
                    }
                    iterator.remove()
                }
            }
            // A weak reference, so a queued request does not keep its activity in memory.
            helper.activityMap!![enqueueRequest.requestId] = WeakReference(activity)
        }

        fun onDialogDismiss(dialog: DialogInterface?) {
            // Dismissing the bad-network dialog on the bandwidth path ends the launch with an
            // empty FAIL message.
            failWithStatus(status, "", -1, null)
        }

        // 在选定的区域排队
        fun queueInRegion(data: JSONObject?, request: LaunchRequest, code: Int, region: String?): Unit {
            // An empty region fails with the no-container text and queues nothing.
            if (TextUtils.isEmpty(region)) {
                failWithMessage(CGApp.getAppResources().getString(R.string.gaming_no_container_error))
            } else {
                val socketRequest = QueuePosition()
                // A server-given position is used only when positive; missing or -1 leaves the
                // QueuePosition default.
                val index = data?.optInt("queue_p_index", -1) ?: -1
                if (index > 0) {
                    socketRequest.index = index
                }
                // Saved so that on(ResponseQueueSuccess) can request the ticket for this request
                // and region when the queue comes through.
                queueLaunch = request
                queueRegion = region
                startGame(request.activity, request.gameCode, region, socketRequest)
                // Listeners get the QUEUING stage with a message such as "...[1209]", while the
                // launcher status itself becomes FAIL.
                failWithStatus(LauncherStatus.QUEUING, String.format("目前游玩人数较多，请稍后重试[%s]", code), code, null)
            }
            return Unit
        }

        fun resetToInit() {
            setLauncherStatus(LauncherStatus.INIT, null)
        }

        // 使用手动选择的区域重新请求ticket
        fun retryWithRegion(message: String?, preCode: Int, launch: LaunchRequest, region: String?): Unit {
            // An empty choice fails as "message [code]" with the original error code.
            if (TextUtils.isEmpty(region)) {
                failWithStatus(status, String.format("%s [%s]", message, preCode), preCode, null)
            } else {
                val regions = ArrayList<String>()
                regions.add(region!!)
                val extraInfo = HashMap<String, Any?>()
                // manual_region ends up under "extra" in the ticket JSON.
                extraInfo["manual_region"] = true
                requestTicket(launch, regions, extraInfo)
            }
            return Unit
        }

        fun resetToIdle() {
            setLauncherStatus(LauncherStatus.INIT, null)
        }

        fun setSpeed(isMobileType: Boolean) {
            // Picks the config for the game type and overwrites its bps with lastValidBps, which
            // is 0 after a stale start or a 1250 reset.
            currentSpeed = if (isMobileType) mobileSpeed else pcSpeed
            currentSpeed?.bps = lastValidBps
        }

        fun startLatencyAfterWait(request: LaunchRequest, servers: List<MediaServerResponse>?, param: Any?): Any? {
            return doLatencyDetect(request, servers, false)
        }

        fun detectBandwidth(request: LaunchRequest): BackgroundTask {
            // Registered here so a network change during or after the test sets
            // reTestIfNetworkChanged for the next launch.
            registerNetworkListener()
            val task = BackgroundTask()
            setLauncherStatus(LauncherStatus.BANDWIDTH_DETECTING, null)
            val pending = startBandwidthDetectTask
            if (pending == null) {
                task.resolve(null)
            } else {
                startBandwidthDetectTask = null
                // A pending task started elsewhere must settle first; an error from it is ignored
                // and measurement still goes ahead.
                pending.catchError { task.resolve(null) }
                pending.then(LaunchFinishCallback(task))
            }
            return task.then {
                // Bandwidth errors go to handleLauncherError, which shows the right dialog,
                // instead of rejecting the chain silently.
                val detect = startBandwidthDetect(request.isMobile, request.needBandwidthTest)
                detect.catchError { error -> handleLauncherError(request, error) }
                detect.then(LaunchStopCallback.INSTANCE)
            }
        }

        fun onRefreshClick(launch: LaunchRequest, view: View?) {
            // Refresh always remeasures bandwidth on a non-retryable copy, so a later 1250 on it
            // does not loop.
            val request = launch.duplicate()
            request.needBandwidthTest = true
            request.retryable = false
            fetchServersAndTest(request)
            (EnhanceSdk.getReporter() as ReporterImpl).reportUserActionWithParams("mini_speed_failed_refresh", null)
        }

        fun startBandwidthDetect(isMobileType: Boolean, reDetect: Boolean): BackgroundTask {
            // Picks the type's cached config first; the early return below then skips the network
            // when that config already supports gaming.
            setSpeed(isMobileType)
            Logger2.debug("GameLauncher", "pending start bandwidth detect", reDetect, currentSpeed)
            val task = BackgroundTask()

            // 无需重新测试
            if (currentSpeed?.isNetworkQualitySupportGaming() == true && !reDetect) {
                task.resolve(true)
                return task
            }

            val request = object : SimpleHttp.GetRequest<SpeedResponse>(ApiPaths.server.baseUrl + "/api/v1/speed_url") {
                init {
                    params["game_id"] = ServiceLocator.get(MiniPlatformManager::class.java).getConfig(ConfigKey.GAME_ID)
                    params["game_type"] = if (isMobileType) "mobile" else "pc"
                    successCallback = SimpleHttp.SuccessCallback<SpeedResponse> { speedResponse ->
                        Logger2.info("GameLauncher", "last bps:$lastValidBps")
                        // Stored per type, so launching a mobile game does not replace the PC
                        // config.
                        if (isMobileType) mobileSpeed = speedResponse else pcSpeed = speedResponse
                        setSpeed(isMobileType)
                        // Saved before testing, so the stored speed reflects the newest config
                        // even if the test fails.
                        LauncherPrefs.saveSpeed(currentSpeed)

                        // Checked again with the fresh config; a config that already supports
                        // gaming skips the real test unless a retest is forced.
                        if (currentSpeed?.isNetworkQualitySupportGaming() == true && !reDetect) {
                            task.resolve(true)
                            return@SuccessCallback
                        }
                        Logger2.info("GameLauncher", "real start bandwidth detect")
                        // The real test; BandwidthDetectListener settles the task, and its failure
                        // reaches handleLauncherError.
                        SpeedTester.startBandwidthTest(speedResponse.speedUrl, BandwidthDetectListener(this@DefaultLauncher, isMobileType, task))
                    }
                    // HTTP failure rejects with a LauncherError, which handleLauncherError turns
                    // into a "[错误#code]" failure.
                    failCallback = SimpleHttp.FailCallback { code, msg -> task.reject(LauncherError(code, msg)) }
                }
            }
            SimpleHttp.PostRequest.enqueue(request)
            return task
        }

        // 检查Activity状态, 无效时返回true
        fun checkActivityValid(activity: Activity?): Boolean {
            if (!isActivityAlive(activity)) {
                setLauncherStatus(LauncherStatus.FAIL, null)
                return true
            }
            return false
        }

        // 检查体验时间是否足够
        fun checkTrialTime(gameInfo: GameInfo): BackgroundTask {
            // Only limited trials are checked. A null or non-positive limit fails with code 1208
            // and leaves the task unresolved, so the later steps never run.
            val task = BackgroundTask()
            val trialGameRemainResp: TrialGameRemainResp? = gameInfo.trialRemain
            if (trialGameRemainResp != null && trialGameRemainResp.isLimit()) {
                val limitTime = trialGameRemainResp.getLimitTime()
                if (limitTime == null || limitTime <= 0) {
                    failWithStatus(status, "时长不足，无法进入游戏", 1208, null)
                    return task
                }
            }
            task.resolve(null)
            return task
        }

        // 网络延迟检测后预启动
        fun startPrecheckWithServers(activity: Activity, gameCode: String?, gameType: String?, list: MediaServerResponse.MediaServerResponses) {
            // Pre-start runs only after a latency pass over a non-empty list; its request has no
            // quality flags, since isMobile comes from the game type and the rest is false.
            if (list.isNotEmpty()) {
                val request = LaunchRequest(activity, gameCode, isMobileType(gameType), false, false)
                networkTestHandler.detectLatency(list) { servers, _ -> preStartRegions(request, servers) }
            }
        }

        // 注册网络变化监听
        fun registerNetworkListener() {
            // Registered once; later calls only reuse the existing listener.
            if (networkListener == null) {
                val listener = object : NetworkChangeListener {
                    override fun onNetworkChanged() {
                        // Any change forces a bandwidth retest, forgets the remembered quality and
                        // empties both latency caches, so the next launch measures again.
                        reTestIfNetworkChanged = true
                        rememberChoiceIfNetworkNotChange = null
                        // 清空之前缓存的测试结果
                        networkTestHandler.latencyResults.clear()
                        networkTestHandler.latencyCache.clear()
                    }

                    override fun onNetworkDisconnected() {}

                    override fun onNetworkConnected() {}
                }
                networkListener = listener
                NetworkMonitor2.instance.addListener(listener)
            }
        }

        // 按时长推进进度
        fun startStatusCountdown(status: LauncherStatus, duration: Int, start: Int, end: Int) {
            // Zero duration or an empty range starts no timer, so that stage reports no progress
            // at all.
            if (duration == 0) {
                return
            }
            if (end <= start) {
                return
            }

            progressTimer?.cancel()
            // Ticks every 100 ms over the stage duration.
            progressTimer = object : CountDownTimer(duration.toLong(), 100) {
                override fun onTick(millisUntilFinished: Long) {
                    // Maps elapsed time onto start..end with integer math: duration 3000, range
                    // 70–99, 1500 ms left gives 1500*29/3000 + 70 = 84.
                    val percentage = ((duration - millisUntilFinished).toInt() * (end - start) / duration + start)
                    for (listener in listeners) {
                        listener.onStatusChanged(status, percentage, null)
                    }
                }

                override fun onFinish() {
                    // Dropping the finished timer lets the next cancel skip it.
                    progressTimer = null
                }
            }.start()
        }

        fun buildNetworkTestDetails(): List<Map<String, Any?>>? {
            // Without servers the result is null, and callers send it as a null details entry.
            val servers = mediaServers ?: return null

            val result = ArrayList<Map<String, Any?>>()
            for (response in servers) {
                // Servers marked noSpeedTest are left out; each remaining one sends its region,
                // delay, scores and raw data.
                if (!response.noSpeedTest) {
                    val bean = HashMap<String, Any?>()
                    bean["region"] = response.region
                    bean["delay"] = response.latencyMs
                    bean["scores"] = response.getScores()
                    bean["scores_detail"] = response.getRawData()
                    result.add(bean)
                }
            }
            return result
        }

        /**
         * Shared body for pre-start and ticket requests, so both describe the device, test results
         * and quality flags the same way; extraInfo entries are copied under "extra".
         */
        fun buildPreStartJson(launch: LaunchRequest, regions: List<String>, extraInfo: Map<String, Any?>?): JSONObject {
            val screenSize = ResolutionUtils.getResolution(launch.activity)

            val json = JSONObject()
            try {
                json.put("regions", JSONArray(regions))
                json.put("game_code", launch.gameCode)
                json.put("width", screenSize.x)
                json.put("height", screenSize.y)
                json.put("encoders", DevicesUtils.getEncoders(EnhanceSdk.getContext()))
                json.put("apk_decoder", DevicesUtils.getApkDecoder())

                // Caller extras such as queue_ticket, manual_region or game_id are copied, then
                // the device and network fields are added next to them.
                val extras = if (extraInfo == null) JSONObject() else JSONObject(extraInfo)
                extras.put("app_channel", ServiceLocator.get(MiniPlatformManager::class.java).getConfig(ConfigKey.APP_CHANNEL))
                extras.put("uni_udid", ServiceLocator.get(MiniPlatformManager::class.java).getConfig(ConfigKey.UNI_UDID))
                extras.put("support_1080", DevicesUtils.isSupport1080(EnhanceSdk.getContext()))
                if (currentSpeed != null) {
                    extras.put("bandwidth", currentSpeed!!.getBytePreSeconds())
                }

                val details = buildNetworkTestDetails()
                extras.put("network_test_info_list", if (details == null) null else JSONArray(details))
                extras.put("network_test_method", networkTestMethod)
                // use_low_quality is written only when true; absent means full quality.
                if (launch.useLowQuality) {
                    extras.put("use_low_quality", true)
                }

                // dpi与分辨率
                extras.put("dpi", DevicesUtils.getDpi(CGApp.getAppContext()))
                extras.put("resolution", DevicesUtils.getResolution(CGApp.getAppContext()))

                // cloud_init is sent only for the UNI_SDK login implementation.
                if (ServiceLocator.get(MiniPlatformManager::class.java).getLoginImpl() == LoginImpl.UNI_SDK) {
                    extras.put("cloud_init", ServiceLocator.get(MiniPlatformManager::class.java).getConfig(ConfigKey.CLOUD_INIT))
                }
                json.put("extra", extras)
            } catch (e: JSONException) {
                // A JSON error is only logged; the partly built object is still returned and sent.
                Logger2.exception("GameLauncher", e)
            }
            return json
        }

        fun findPingableServer(): MediaServerResponse? {
            // Returns the first server in current order that has a ping URL, or null when none has
            // one or the list is empty.
            val servers = mediaServers
            if (servers != null && servers.isNotEmpty()) {
                for (response in servers) {
                    if (!TextUtils.isEmpty(response.pingUrl)) {
                        return response
                    }
                }
                return null
            }
            return null
        }

        fun onUserInfoLoaded(activity: Activity, gameType: String?, gameInfo: GameInfo, gameCode: String?, useLowQuality: Boolean, userInfo: UserInfoResponse) {
            // A finishing activity publishes FAIL and starts nothing.
            if (activity.isFinishing) {
                setLauncherStatus(LauncherStatus.FAIL, null)
                return
            }

            if (isMobileType(gameType)) {
                // A mobile game needs at least one of: awards, mini VIP, VIP, free status or a
                // time-free game; otherwise the no-time dialog is shown and the launch fails with
                // code 1208.
                if (!userInfo.isAwards() && !userInfo.isMiniVip && !userInfo.isVip && !userInfo.isFree() && !gameInfo.isTimeFree()) {
                    val callback = CancelHandler()
                    failWithAction("体验时长已用完或会员已过期", 1208, callback)
                    val dialog = MessageDialog(activity)
                    dialog.setMessage(R.string.gaming_start_game_no_time)
                    dialog.setSureButton(R.string.gaming_obtain_more_time, LaunchButtonClickListener(this, activity, callback))
                    dialog.setCancelButton(R.string.common_cancel) { callback.onCancel() }
                    dialog.show()
                    return
                }
            } else {
                // A PC game needs PC free time left, PC VIP or a time-free game.
                if (userInfo.pcFreeTimeLeft <= 0 && !userInfo.isPcVip() && !gameInfo.isTimeFree()) {
                    val callback = CancelHandler()
                    failWithAction("体验时长已用完或会员已过期", 1208, callback)
                    val dialog = MessageDialog(activity)
                    dialog.setMessage(R.string.gaming_start_game_no_time)
                    dialog.setSureButton(R.string.gaming_obtain_more_time, LaunchButtonClickListener(this, activity, callback))
                    dialog.setCancelButton(R.string.common_cancel) { callback.onCancel() }
                    dialog.show()
                    return
                }
            }
            // Blu-ray comes from the user, from a free blu-ray config, or from the game's quality
            // config, and the result is saved in StateTracker.
            var hasBluray = userInfo.bluray || MiniConfig2.isFreeBluray()
            if (!hasBluray) {
                gameInfo.qualityConfig?.let {
                    if (it.blurayEnabled) {
                        hasBluray = true
                    }
                }
            }
            Logger2.info("GameLauncher", "has blu-ray:$hasBluray")
            StateTracker.setHasBluray(hasBluray)

            // 是否存在游戏进程
            val launch = LaunchRequest(activity, gameCode, isMobileType(gameType), useLowQuality, hasBluray)
            val playing = userInfo.GamePlaying
            // An existing session for the same game, with a gateway URL, is resumed directly
            // without any network test.
            if (playing != null && !TextUtils.isEmpty(userInfo.gatewayUrl) && playing.gameCode == gameCode) {
                // 如果正在退出该游戏
                if (userInfo.isGameExiting()) {
                    Logger2.warn("GameLauncher", "game quiting, abort start game process")
                    failWithAction(CGApp.getAppResources().getString(R.string.common_too_frequent_error), TOO_FREQUENT_CODE, null)
                    return
                }
                Logger2.debug("GameLauncher", "already gaming, start exist game", gameCode)
                val ticketResponse = TicketResponse()
                ticketResponse.gatewayUrl = userInfo.gatewayUrl
                ticketResponse.gameType = playing.gameType
                ticketResponse.region = userInfo.region
                ticketResponse.regionName = userInfo.regionName
                ticketResponse.gameCode = gameCode
                if (playing.lockInfo != null) {
                    val detail = TicketResponse.LockDetail()
                    ticketResponse.lockDetail = detail
                    val lockInfo = userInfo.GamePlaying!!.lockInfo!!
                    detail.width = lockInfo.width
                    detail.height = lockInfo.height
                }
                val lastResolution = userInfo.GamePlaying!!.lastResolution
                if (lastResolution != null) {
                    ticketResponse.lastWidth = lastResolution.width
                }
                // The resume quality is the saved quality for this key, or "bluray"/"high"
                // depending on hasBluray when none is saved. Free blu-ray forces "bluray", and a
                // saved bad network with low-quality mode forces "low". Example: nothing saved, no
                // blu-ray, no free blu-ray gives "high".
                var lastQuality: String? = LauncherPrefs.getLastQuality(userInfo.GamePlaying!!.qualityKey)
                Logger2.info("GameLauncher", "get last quality, ${userInfo.GamePlaying!!.qualityKey}=$lastQuality")
                var quality: String? = "bluray"
                if (TextUtils.isEmpty(lastQuality)) {
                    lastQuality = if (hasBluray) "bluray" else "high"
                    Logger2.info("GameLauncher", "last quality empty, use default")
                }
                if (MiniConfig2.isFreeBluray()) {
                    Logger2.info("GameLauncher", "quality from free blu-ray")
                } else {
                    quality = lastQuality
                }
                if (LauncherPrefs.isBadNetwork() && MiniConfig2.isLowQualityOnBadNetwork()) {
                    Logger2.info("GameLauncher", "quality from bad network")
                    quality = "low"
                }
                ticketResponse.quality = StateTracker.adjustQuality(quality, ticketResponse.getHeight())
                startRuntimeFromTicket(activity, ticketResponse)
            } else {
                // A new session goes through the full server fetch and network test.
                fetchServersAndTest(launch)
            }
        }

        // 分辨率的高, 无法解析时为最大值
        fun getResolutionHeight(response: MediaServerResponse?): Int {
            // Parses the height from "W*H": "1280*720" gives 720. A missing type, a different
            // shape or a non-number gives Integer.MAX_VALUE, which sorts such servers last.
            if (response != null) {
                val resolutionType = response.resolutionType
                if (resolutionType != null) {
                    val parts = Pattern.compile("\\*").split(resolutionType)
                    if (parts != null && parts.size == 2) {
                        val value = parts[1]
                        if (!TextUtils.isEmpty(value)) {
                            try {
                                return Integer.parseInt(value)
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            }
            return Integer.MAX_VALUE
        }

        // 分辨率的宽, 无法解析时为最大值
        fun getResolutionWidth(response: MediaServerResponse?): Int {
            // Same parse for the width: "1280*720" gives 1280, and failures give
            // Integer.MAX_VALUE.
            if (response != null) {
                val resolutionType = response.resolutionType
                if (resolutionType != null) {
                    val parts = Pattern.compile("\\*").split(resolutionType)
                    if (parts != null && parts.size == 2) {
                        val value = parts[0]
                        if (!TextUtils.isEmpty(value)) {
                            try {
                                return Integer.parseInt(value)
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            }
            return Integer.MAX_VALUE
        }

        fun onNetworkReportFail(task: BackgroundTask, code: Int, msg: String?) {
            // Report failure fails with the server's code and rejects the pending-ticket task.
            failWithCodeMessage(code, msg, null)
            task.reject(null)
        }

        /**
         * 请求ticket
         */
        fun requestTicket(launch: LaunchRequest, regions: List<String>, extras: Map<String, Any?>?): SimpleHttp.Request<TicketResponse> {
            // The ticket body is the same JSON as pre-start, so regions, device data and extras
            // match; the JSON is kept so the ticket size can be read from it later.
            val json = buildPreStartJson(launch, regions, extras)
            val request = object : SimpleHttp.PostRequest<TicketResponse>(ApiPaths.server.baseUrl + "/api/v2/tickets") {
                init {
                    body = json.toString()
                    timeout *= 3

                    // 请求ticket成功，开启游戏
                    successCallback = SimpleHttp.SuccessCallback<TicketResponse> { response ->
                        notifyStatus(this@DefaultLauncher, LauncherStatus.SUCCESS)
                        val speed = currentSpeed
                        // Quality is picked from the speed config for the ticket region's
                        // resolution, "bluray" without a config. It drops to "high" without
                        // blu-ray, becomes "bluray" again under free blu-ray, and "low" when the
                        // user accepted low quality. Example: speed gives "bluray", user lacks
                        // blu-ray, no free config gives "high".
                        var quality: String? = if (speed != null) {
                            speed.getQuality(MediaServerResponse.getResolutionType(mediaServers, response.region))
                        } else {
                            "bluray"
                        }
                        if ("bluray" == quality && !launch.hasBluray) {
                            quality = "high"
                        }
                        var startQuality: String? = "bluray"
                        if (!MiniConfig2.isFreeBluray()) {
                            startQuality = quality
                        }
                        if (launch.useLowQuality && MiniConfig2.isLowQualityOnBadNetwork()) {
                            Logger2.info("GameLauncher", "quality from bad network")
                            startQuality = "low"
                        }
                        Logger2.info("GameLauncher", "start quality:$startQuality")
                        response.quality = startQuality
                        val lastSpeed = currentSpeed
                        // Bandwidth from the speed config, else the last saved value.
                        response.bandwidth = if (lastSpeed != null) lastSpeed.getBytePreSeconds() else LauncherPrefs.getLastBandwidth()
                        response.preferOperator = MediaServerUtil.getPreferOperator(mediaServers, response.region)
                        // The screen size sent in the request is stored as ticketWidth and
                        // ticketHeight, and the mobile runtime receives them.
                        response.ticketWidth = json.optInt("width")
                        response.ticketHeight = json.optInt("height")
                        startRuntimeFromTicket(launch.activity, response)
                    }

                    // Returning true marks the error as handled; handling is posted to the main
                    // thread because it may show dialogs.
                    errorHandler = { raw ->
                        var runnable: Runnable
                        try {
                            // 错误码和错误信息
                            val root = JSONObject(raw)
                            val code = root.optInt("errcode")
                            val message = root.optString("errmsgcn")
                            val data = root.optJSONObject("data")
                            // Errors are read from errcode, errmsgcn and data; a body that does
                            // not parse fails with the data-wrong text instead.
                            runnable = Runnable { handleTicketError(this@DefaultLauncher, launch, code, message, data) }
                        } catch (e: Exception) {
                            Logger2.exception("GameLauncher", e)
                            runnable = Runnable {
                                failWithMessageOf(this@DefaultLauncher, CGApp.getAppResources().getString(R.string.common_data_wrong_tips))
                            }
                        }
                        CGApp.getMainHandler().post(runnable)
                        true
                    }
                }
            }

            SimpleHttp.PostRequest.enqueue(request)
            return request
        }

        fun requestTicketFromRegions(request: LaunchRequest): SimpleHttp.Request<TicketResponse>? {
            // A finishing activity or an empty region list publishes FAIL and sends no request;
            // the list comes from mediaServers, so latency detection should have filled it.
            if (request.activity.isFinishing) {
                setLauncherStatus(LauncherStatus.FAIL, null)
                return null
            }
            val regions = MediaServerResponse.getRegion(mediaServers)
            if (regions.isEmpty()) {
                Logger2.error("GameLauncher", "nothing to report,did you latencyDetect?")
                setLauncherStatus(LauncherStatus.FAIL, null)
                return null
            }
            return requestTicket(request, regions, null)
        }

        fun handleLauncherError(request: LaunchRequest, error: Any?) {
            Logger2.error("GameLauncher", "handle launcher error:$error")
            // A LauncherError from the speed-config request fails with its code. A
            // BandwidthTestFailure shows a dialog; any other error is only logged.
            if (error is LauncherError) {
                failWithCodeMessage(error.code, error.message, null)
            } else if (error is BandwidthTestFailure) {
                if (MiniConfig2.isLowQualityOnBadNetwork()) {
                    val servers = mediaServers
                    val response: MediaServerResponse? = if (servers != null && servers.isNotEmpty()) {
                        val sorted = ArrayList<MediaServerResponse>(mediaServers!!.size)
                        sorted.addAll(mediaServers!!)
                        // Collections.sort is stable, so sorting by width and then by height
                        // orders by height with width breaking ties; sorted[0] is the lowest
                        // resolution, and unparsable types sort last.
                        Collections.sort(sorted) { first, second -> getResolutionWidth(first) - getResolutionWidth(second) }
                        Collections.sort(sorted) { first, second -> getResolutionHeight(first) - getResolutionHeight(second) }
                        if (sorted.isNotEmpty()) sorted[0] else null
                    } else {
                        null
                    }
                    showBadNetworkDialog(response, request, false, lastValidBps, {
                        (EnhanceSdk.getReporter() as ReporterImpl).reportUserActionWithParams("mini_speed_failed_startgame", null)
                        request.needBandwidthTest = true
                        request.useLowQuality = true
                        // Entering at low quality reruns latency with skipPassCheck so results are
                        // fresh but cannot block. It then marks the bad network and reports before
                        // the ticket is requested.
                        doLatencyDetect(request, mediaServers, true).then {
                            Logger2.info("GameLauncher", "SpeedTestNotPass by bandwidth")
                            LauncherPrefs.setBadNetwork(true)
                            requestPendingTicket(request.gameCode)
                        }.then(LaunchPrepareCallback(this, request))
                    }, this::onDialogDismiss)
                } else {
                    // Without low-quality mode, the plain failure dialog shows what the bandwidth
                    // test found.
                    showSpeedFailedDialog(findPingableServer(), request, error.detected, error.bps)
                }
            }
        }

        fun silentLatencyDetect(task: BackgroundTask, servers: MediaServerResponse.MediaServerResponses) {
            // An empty list counts as a pass; otherwise the task follows the detection's pass
            // flag, and the results are not stored in mediaServers.
            if (servers.isEmpty()) {
                task.resolve(null)
            } else {
                Logger2.info("GameLauncher", "real silent latency detect")
                networkTestHandler.detectLatency(servers) { _, isPass ->
                    if (!isPass) {
                        task.reject(null)
                    } else {
                        task.resolve(null)
                    }
                    Logger2.info("GameLauncher", "silent latency detect end")
                }
            }
        }

        fun getTicketStatus(): Boolean {
            // True for every stage between accepting a launch and its end; INIT, FAIL and SUCCESS
            // allow a new launch.
            return status == LauncherStatus.PENDING
                    || status == LauncherStatus.BANDWIDTH_DETECTING
                    || status == LauncherStatus.PENDING_TICKET
                    || status == LauncherStatus.LATENCY_DETECTING
                    || status == LauncherStatus.QUEUING
        }

        // 是mobile或cloud-mobile
        fun isMobileType(gameType: String?): Boolean {
            // Both "mobile" and "cloud-mobile" use the mobile runtime and mobile speed config;
            // every other type, including null, is treated as PC.
            return "mobile" == gameType || "cloud-mobile" == gameType
        }
    }

    interface StatusListener {
        /**
         * progress runs from 0 to 100; info is non-null only on failures, including the QUEUING
         * result.
         */
        fun onStatusChanged(status: LauncherStatus, progress: Int, info: StatusInfo?)
    }

    /**
     * Describes a failure: the stage it happened in, the shown message and the error code.
     */
    class StatusInfo(
        @JvmField val status: LauncherStatus,
        list: List<MediaServerResponse>?,
        response: SpeedResponse?,
        @JvmField val message: String?,
        @JvmField var code: Int
    ) {
        /**
         * Set when the failure came with a dialog, so a listener can supply the action to take on
         * cancel.
         */
        @JvmField
        var callback: CancelHandler? = null
    }

    interface CancelCallback {
        fun onCancel()
    }

    /**
     * Forwards onCancel to callback when one is set; with none set, cancelling does nothing.
     */
    open class CancelHandler : CancelCallback {
        @JvmField
        var callback: CancelCallback? = null

        override fun onCancel() {
            val current = callback
            current?.onCancel()
        }
    }

    /**
     * Stages listed in launch order; setLauncherStatus gives each its own progress range.
     */
    enum class LauncherStatus {
        INIT,
        PENDING,
        BANDWIDTH_DETECTING,
        LATENCY_DETECTING,
        PENDING_TICKET,
        QUEUING,
        FAIL,
        SUCCESS
    }
}
