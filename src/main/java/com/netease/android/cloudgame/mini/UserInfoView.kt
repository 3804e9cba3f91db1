/*
 * Renders the account panel of the mini client: a login prompt when no user info is present, or
 * the account name, VIP badges, time balances, announcements and disclaimers once a
 * UserInfoResponse arrives. fetchUserInfo starts the network requests, and their callbacks feed
 * updateUserInfoView, updateMicroConfig and updateDisclaimer, which write into the child views
 * held by viewBinding. updateUserInfoView stores the latest response in userInfo and uses the
 * pending-toast flags set by onTitleChanged to decide whether showLoginToast should ask for toast
 * texts. onAttachedToWindow registers the view with the account, upgrade, event-bus and launcher
 * listeners, and onDetachedFromWindow removes each of them again, so most callbacks only act while
 * the view is attached.
 */
package com.netease.android.cloudgame.mini

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.EnhanceSdk
import app.ui.timer.CutOutUtil
import app.event.EventBusHolder
import app.event.Subscribe
import app.lib.core.base.image.DefaultImageLoader
import app.callback.ImageLoaderHolder
import app.log.LogUtil
import app.lib.core.base.mini.LogoutCallback
import app.mini.ui.MiniDialogFragment
import app.mini.ui.QuitAccountClickListener
import app.mini.ui.StringRequest
import app.mini.ui.UpgradeCallbackAdapter
import app.mini.ui.UpgradeDialogController
import app.upgrade.UpgradeHelper
import app.mini.ui.UpgradeModule
import app.mini.ui.UserInfoCallback
import app.mini.ui.UserInfoDialogCallback
import app.mini.ui.UserInfoObserver
import app.mini.ui.QuickViewErrorCallback
import app.lib.core.base.mini.databinding.MiniUserInfoBinding
import app.api.ApiPaths
import app.core.ServiceLocator
import app.push.PushSettings as AccountPrefUtil
import app.lib.core.base.service.plugin.data.MicroConfigResponse
import app.core.common.model.MobileGameInfo
import app.dialog.CommonDialogConfig
import app.lib.core.base.service.plugin.event.LiteVideoSaveEvent
import app.lib.core.base.service.plugin.event.RestartGameEvent
import app.mini.MiniAccountManager
import app.mini.MiniActivityListener
import app.mini.MiniDialogHandler
import app.mini.MiniGameController
import app.mini.MiniPlatformManager
import app.mini.MiniPluginComponent
import app.lib.core.base.settings.ConfigFailCallback
import app.settings.ConfigRequest
import app.settings.MiniConfig2
import app.settings.PrefUtil
import app.util.ActionCallback
import app.util.TimeUtils
import com.netease.android.cloud.push.data.ResponseTopToast
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.config.CustomizeSettings
import com.netease.android.cloudgame.config.MiniConfig
import com.netease.android.cloudgame.config.MiniV1ConfigSyncFromServer
import com.netease.android.cloudgame.enhance.analysis.ReportLevel
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.MiniUtils
import com.netease.android.cloudgame.utils.expandTouchArea
import com.netease.android.cloudgame.utils.getActivityFromContext
import com.netease.android.cloudgame.utils.getActivityFromView
import com.netease.android.cloudgame.utils.getFormattedStringRes
import com.netease.android.cloudgame.utils.getStringRes
import com.netease.android.cloudgame.utils.gone
import com.netease.android.cloudgame.utils.intOrZero
import com.netease.android.cloudgame.utils.setOnClickFastLambda
import com.netease.android.cloudgame.utils.setVisibleState
import com.netease.android.cloudgame.utils.showAndGetBackStackId
import com.netease.android.cloudgame.utils.showFragmentSafely
import com.netease.android.cloudgame.utils.visible
import java.net.URLEncoder
import java.util.Date
import kotlin.jvm.internal.Ref
import common.util.DensityUtil
import com.netease.android.cloudgame.utils.orDefault

/**
 * 用户信息主界面
 *
 */
class UserInfoView(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs, 0),
    MiniActivityListener, GameLauncher.StatusListener,
    View.OnLayoutChangeListener {

    /**
     * True from the first saving LiteVideoSaveEvent until one with isSaving false arrives, so the
     * progress layout is only forced visible at the start of each save run.
     */
    var isLiteVideoSaving = false

    /**
     * Set by onTitleChanged on the first login stored for a user id; showLoginToast clears it once
     * the toast config answers, or when the account was not created today.
     */
    var pendingLoginToast = false

    /**
     * Set by onTitleChanged when the stored last-login date differs from today; cleared after a
     * today toast has been handled, or when a new-user toast was shown in its place.
     */
    var pendingTodayToast = false

    /**
     * Stops updateUserInfoView from sending the announcement request more than once; onStarted
     * resets it so a later user-info update checks again.
     */
    var announcementChecked = false

    /**
     * While true, updateUserInfoView hides the login, action and info layouts, and onStatusChanged
     * schedules autoRecoverTaskOf to set it back to false and redraw.
     */
    var inGame = false

    /**
     * Last response passed to updateUserInfoView while attached, or null for the logged-out state;
     * read again by updateMicroConfig and by the recover task.
     */
    var userInfo: UserInfoResponse? = null

    /**
     * Becomes true on the first updateUserInfoView call once the micro-config request is sent, not
     * when it answers; later calls then show the login toast directly.
     */
    var configSynced = false

    /**
     * Orientation last derived from the view's own size in onLayoutChange; starting as UNDEFINED
     * makes the first layout pass always call updateLayoutForOrientation.
     */
    var orientation = Configuration.ORIENTATION_UNDEFINED

    /**
     * Cached by autoRecoverTaskOf so that removeCallbacks in onStatusChanged removes the very
     * instance that was posted.
     */
    var autoRecoverTask: Runnable? = null

    /**
     * Added to the upgrade facade's listeners on attach and removed, with its dialog dismissed, on
     * detach.
     */
    val upgradeHelper = UpgradeDialogController()

    /**
     * Loaded per user id in onTitleChanged; a true value is written back as false, so it only
     * holds for the first call with that id.
     */
    var isFirstLogin = true

    /**
     * Per-user date string from preferences, compared with today's formatted date to decide on the
     * today toast.
     */
    var lastLoginDate: String? = ""

    var enabledFlag = true

    /**
     * getIdentifier returns 0 when no drawable named mini_pad_bg exists, so the value is positive
     * only if the resource is packaged.
     */
    val padBgResId: Int =
        CGApp.getAppResources().getIdentifier("mini_pad_bg", "drawable", context.packageName)
    /**
     * Requires both a pad device and the pad drawable; decides which placeholder the background
     * image loader gets in fetchUserInfo.
     */
    val isPadLayout: Boolean = DevicesUtils.isPad() && padBgResId > 0

    /**
     * Observes the account state's userInfo LiveData between onAttachedToWindow and
     * onDetachedFromWindow.
     */
    val userInfoObserver = UserInfoObserver(this)

    /**
     * Handed to QuitAccountClickListener when the logout confirmation dialog is built.
     */
    val logoutListener = LogoutCallback(this)

    /**
     * Nullable so that every access goes through safe calls; it is filled once in init.
     */
    var viewBinding: MiniUserInfoBinding? = null

    init {
        // Inflating with this as the root attaches the layout's children to this ConstraintLayout,
        // so findViewById on the returned view finds them.
        val view = LayoutInflater.from(context).inflate(R.layout.mini_user_info, this)

        // Looks up a required child, failing the same way a generated view binding does
        fun <T : View> requireView(id: Int): T = view.findViewById<T>(id)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(id)
            )

        // Every child must exist in mini_user_info; a missing id throws at construction with its
        // resource name instead of failing later at first use.
        viewBinding = MiniUserInfoBinding(
            view,
            requireView(R.id.bottom_disclaimer_text),
            requireView(R.id.mini_account),
            requireView(R.id.mini_anno),
            requireView(R.id.mini_anno_red),
            requireView(R.id.mini_bg),
            requireView(R.id.mini_check_upgrade),
            requireView(R.id.mini_flag_non_vip_layout),
            requireView(R.id.mini_flag_non_vip_tv),
            requireView(R.id.mini_flag_vip_expire),
            requireView(R.id.mini_flag_vip_layout),
            requireView(R.id.mini_flag_vip_tv),
            requireView(R.id.mini_free_time),
            requireView(R.id.mini_free_time_help),
            requireView(R.id.mini_free_time_layout),
            requireView(R.id.mini_free_time_text),
            requireView(R.id.mini_get_play_time),
            requireView(R.id.mini_go_login),
            requireView(R.id.mini_go_login_text),
            requireView(R.id.mini_icon_vip),
            requireView(R.id.mini_lite_video_close),
            requireView(R.id.mini_lite_video_layout),
            requireView(R.id.mini_lite_video_text),
            requireView(R.id.mini_logout),
            requireView(R.id.mini_no_pay_free_time),
            requireView(R.id.mini_no_pay_free_time_help),
            requireView(R.id.mini_no_pay_free_time_layout),
            requireView(R.id.mini_no_pay_free_time_text),
            requireView(R.id.mini_start_game),
            requireView(R.id.mini_user_action_layout),
            requireView(R.id.mini_user_info_account_layout),
            requireView(R.id.mini_user_info_layout),
            requireView(R.id.mini_userinfo),
            requireView(R.id.mini_version),
            requireView(R.id.mini_vip_help),
            requireView(R.id.mini_vip_layout),
            requireView(R.id.mini_vip_time),
            requireView(R.id.mini_vip_title),
            requireView(R.id.top_disclaimer_text)
        )

        // Start and play-time clicks are handled by separate listener classes that receive this
        // view.
        viewBinding?.miniStartGame?.setOnClickFastLambda(UserInfoViewStartGameClick(this))
        viewBinding?.miniGetPlayTime?.setOnClickFastLambda(UserInfoViewPlayTimeClick(this))
        viewBinding?.miniLogout?.setOnClickFastLambda {
            showLogoutDialog()
        }
        // Opens the game through MiniGameController with fixed source and platform strings; the
        // context must be an Activity or the cast throws.
        viewBinding?.miniGoLogin?.setOnClickFastLambda {
            ServiceLocator.getService(MiniGameController::class.java)
                .openGame(context as Activity, "wjdlglr_minimkt", "mobile")
        }
        // Shows the app's versionName from the build info.
        viewBinding?.miniVersion?.text = CGApp.getBuildInfo().versionName
        // Passing true makes this a check the user started, unlike the false passed by
        // onTitleChanged and the onUpgrade event.
        viewBinding?.miniCheckUpgrade?.setOnClickFastLambda {
            upgradeHelper.checkUpgrade(getActivityFromView(), true)
        }
        // Manual opening passes autoPopup false, unlike the automatic popup path that uses
        // UserInfoDialogCallback with true.
        viewBinding?.miniAnno?.setOnClickFastLambda {
            showAnnouncement(false)
        }
        viewBinding?.miniLiteVideoClose?.setOnClickFastLambda(UserInfoViewLiteVideoCloseClick(this))
        // The info card opens the user center.
        viewBinding?.miniUserinfo?.setOnClickFastLambda { UserInfoViewCenterClick(it) }
        // Both the VIP and non-VIP flag rows open the gaming-time dialog, which refetches user
        // info when its action runs.
        viewBinding?.miniFlagVipLayout?.setOnClickFastLambda {
            getGamingTime()
        }
        viewBinding?.miniFlagNonVipLayout?.setOnClickFastLambda {
            getGamingTime()
        }
        // Stays disabled until updateUserInfoView receives a non-null response while not in game.
        viewBinding?.miniStartGame?.isEnabled = false
    }

    /**
     * Creates the recover runnable on first access and stores it in autoRecoverTask, so later
     * accesses return the same instance.
     */
    val autoRecoverTaskOf: Runnable
        get() = autoRecoverTask ?: Runnable {
            // Only redraws if still in game, so a run posted after inGame was cleared does
            // nothing.
            if (inGame) {
                inGame = false
                updateUserInfoView(userInfo)
            }
        }.also { autoRecoverTask = it }

    /**
     * The ActionCallback refreshes the panel through fetchUserInfo after the gaming-time dialog
     * reports an action.
     */
    fun getGamingTime() {
        val service = ServiceLocator.getService(MiniDialogHandler::class.java)
        service.showGamingTime(
            context as Activity,
            "mini_user_info",
            ActionCallback { fetchUserInfo() }
        )
    }

    /**
     * The quit-account report is sent before any check, so it is recorded even when the dialog
     * cannot be shown.
     */
    fun showLogoutDialog() {
        val context = context
        val listener = logoutListener
        (EnhanceSdk.getReporter() as ReporterImpl).reportWithLevel(ReportLevel.NORMAL, "mini_quit_account")
        val message = getStringRes(R.string.app_logout_double_check)
        val cancelText = getStringRes(R.string.app_logout_cancel)
        val okText = getStringRes(R.string.app_logout_sure)
        val callback = QuitAccountClickListener(context, listener)
        // Only an AppCompatActivity host can show the dialog fragment; for other contexts, or when
        // beginReplace gives no transaction, nothing is shown.
        val activity = context as? AppCompatActivity ?: return
        val transaction = MiniDialogFragment.beginReplace(activity) ?: return
        val params = MiniDialogFragment.DialogParams(
            type = R.layout.mini_simple_dialog,
            message = message,
            cancelText = cancelText,
            sureText = okText
        )
        val dialog = MiniDialogFragment.newInstance(params, callback)
        // Uses the same back-stack tag as the network-error dialog in fetchUserInfo.
        dialog.showAndGetBackStackId(transaction, "MPayDialogFragment")
    }

    /**
     * autoPopup reaches both the dialog callback and the SHOW_POPUP argument, so the dialog and
     * its callback agree on whether it opened by itself.
     */
    fun showAnnouncement(autoPopup: Boolean) {
        val activity = context as? AppCompatActivity ?: return
        val dialog = AnnouncementDialog()
        dialog.callback = UserInfoDialogCallback(this, autoPopup)
        val args = Bundle()
        args.putBoolean("SHOW_POPUP", autoPopup)
        dialog.arguments = args
        val fm = activity.supportFragmentManager
        val tag = AnnouncementDialog::class.java.name
        // The class name serves as the fragment tag.
        dialog.showFragmentSafely(fm, tag)
    }

    /**
     * Each disclaimer is shown only when its text is non-empty, and its whole text gets a bold
     * span.
     */
    fun updateDisclaimer(res: MobileGameInfo) {
        Log.d("UserInfoView", "updateDisclaimer: ")
        val firstEnable = !res.topDisclaimer.isNullOrEmpty()
        val secondEnable = !res.bottomDisclaimer.isNullOrEmpty()

        viewBinding?.let {
            it.topDisclaimerText.setVisibleState(firstEnable)
            it.topDisclaimerText.text = if (firstEnable)
                SpannableStringBuilder().apply {
                    // SPAN_INCLUSIVE_EXCLUSIVE over the appended text makes the full disclaimer
                    // bold.
                    append(res.topDisclaimer, StyleSpan(Typeface.BOLD), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            else
                ""

            it.bottomDisclaimerText.setVisibleState(secondEnable)
            it.bottomDisclaimerText.text = if (secondEnable)
                SpannableStringBuilder().apply {
                    append(res.bottomDisclaimer, StyleSpan(Typeface.BOLD), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            else
                ""

            // With a bottom disclaimer both the login text and the upgrade button rise to 75dp;
            // without it they use 32dp and 40dp.
            val goLoginParams = it.miniGoLoginText.layoutParams as ViewGroup.MarginLayoutParams
            goLoginParams.bottomMargin = if (secondEnable) DensityUtil.dpToPxInt(75) else DensityUtil.dpToPxInt(32)
            it.miniGoLoginText.layoutParams = goLoginParams
            val checkUpgradeParams = it.miniCheckUpgrade.layoutParams as ViewGroup.MarginLayoutParams
            checkUpgradeParams.bottomMargin = if (secondEnable) DensityUtil.dpToPxInt(75) else DensityUtil.dpToPxInt(40)
            it.miniCheckUpgrade.layoutParams = checkUpgradeParams
        }
    }

    /**
     * Ignored while detached, so a late response cannot touch a view that is no longer shown.
     */
    fun updateMicroConfig(response: MicroConfigResponse) {
        if (!isAttachedToWindow) return
        // All three help icons start hidden; the steps below show them again only when there is
        // content for them.
        viewBinding?.miniFreeTimeHelp?.visibility = View.GONE
        viewBinding?.miniNoPayFreeTimeHelp?.visibility = View.GONE
        viewBinding?.miniVipHelp?.visibility = View.GONE

        try {
            // Html.fromHtml folds plain newlines into spaces, so each newline becomes a br tag
            // first; content "a\nb" renders on two lines.
            val htmlString = response.content?.replace("\n", "<br/>")
            val content: Spanned = Html.fromHtml(htmlString ?: "")
            // With known user info only the VIP help icon is refreshed; otherwise user info is
            // fetched first and its failure is ignored.
            val info = userInfo
            if (info != null) {
                updateHelpIconVisibility(info)
            } else {
                ServiceLocator.getService(MiniAccountManager::class.java)
                    .fetchUserInfo(UserInfoCallback(this), SimpleHttp.FailureCallback { _, _ -> })
            }
            // Both free-time help icons depend only on whether the response content is blank, not
            // on the user's VIP state.
            viewBinding?.miniFreeTimeHelp?.visibility =
                if (response.content.isNullOrBlank()) View.GONE else View.VISIBLE
            viewBinding?.miniNoPayFreeTimeHelp?.visibility =
                if (response.content.isNullOrBlank()) View.GONE else View.VISIBLE
            // The dialog shows the Spanned parsed once above, not text read at click time.
            viewBinding?.miniFreeTimeHelp?.setOnClickFastLambda {
                AlertDialog.Builder(it.context).setMessage(content).show()
            }
            viewBinding?.miniNoPayFreeTimeHelp?.setOnClickFastLambda {
                AlertDialog.Builder(it.context).setMessage(content).show()
            }
            // Both small icons get a larger touch area through expandTouchArea with 30dp as its
            // first argument.
            viewBinding?.miniFreeTimeHelp?.expandTouchArea(DensityUtil.dpToPxInt(30), 0)
            viewBinding?.miniNoPayFreeTimeHelp?.expandTouchArea(DensityUtil.dpToPxInt(30), 0)
        } catch (e: Exception) {
            // An exception here is logged; help icons not yet shown at that point stay hidden.
            LogUtil.error("UserInfoView", e)
        }
    }

    /**
     * The account-specific requests run only when logged in; the config, customize groups and game
     * config requests below run either way.
     */
    fun fetchUserInfo() {
        LogUtil.debug("UserInfoView", "fetch")
        if (AccountPrefUtil.getInstance().isLoggedIn()) {
            // Success renders the new response; failure renders the logged-out state and offers a
            // retry dialog.
            ServiceLocator.getService(MiniAccountManager::class.java)
                .fetchUserInfo(
                    SimpleHttp.SuccessCallback<UserInfoResponse> { info ->
                        updateUserInfoView(info)
                    },
                    SimpleHttp.FailureCallback { _, _ ->
                        updateUserInfoView()
                        // The retry button calls fetchUserInfo again, which repeats the whole
                        // request set, not just the user-info call.
                        val message = getStringRes(R.string.mini_network_error)
                        val retryText = getStringRes(R.string.mini_click_to_retry)
                        val retryListener = View.OnClickListener { fetchUserInfo() }
                        val activity = context as? AppCompatActivity
                        if (activity != null) {
                            val transaction = MiniDialogFragment.beginReplace(activity)
                            if (transaction != null) {
                                val params = MiniDialogFragment.DialogParams(
                                    type = R.layout.mini_error_dialog,
                                    message = message,
                                    sureText = retryText
                                )
                                val dialog = MiniDialogFragment.newInstance(params, retryListener)
                                dialog.showAndGetBackStackId(transaction, "MPayDialogFragment")
                            }
                        }
                    }
                )
            // The micro-config response feeds updateMicroConfig, which fills the help icons; its
            // failure is ignored.
            SimpleHttp
                .getApi()
                .getMicroConfig(
                    MicroConfigResponse::class.java,
                    ServiceLocator.getService(MiniPlatformManager::class.java)
                        .getConfig(ConfigKey.GAME_ID),
                    ServiceLocator.getService(MiniPlatformManager::class.java)
                        .getConfig(ConfigKey.APP_CHANNEL),
                    SimpleHttp.SuccessCallback<MicroConfigResponse> { resp ->
                        updateMicroConfig(resp)
                    },
                    SimpleHttp.FailCallback { _, _ -> }
                )
            // After the mini config sync, the play-time button is shown only when MiniConfig
            // reports time support.
            MiniConfig.syncFromServer("mini", Runnable {
                this@UserInfoView
                    .viewBinding
                    ?.miniGetPlayTime
                    ?.visibility =
                        if (MiniConfig.isSupportTimeEnabled()) View.VISIBLE
                        else View.GONE
            })
            // Device model and CPU name are passed as the lookup values for these customize
            // settings.
            CustomizeSettings.syncCustomizeSettingsWithDefaults(
                "apk_decoder_model_override",
                Build.MODEL
            )
            CustomizeSettings.syncCustomizeSettingsWithDefaults(
                "apk_decoder_cpu_override",
                DevicesUtils.getCpuName(CGApp.getApplicationContext())
            )
            CustomizeSettings.syncCustomizeSettingsWithDefaults(
                "apk_camera_size_model",
                Build.MODEL,
                true
            )
        } else {
            // Not logged in: shows the login prompt and clears the cached userInfo.
            updateUserInfoView(null)
        }
        // This config request does nothing when it finishes, whether it succeeds or fails.
        val onConfigSynced = Runnable { }
        val configRequest = ConfigRequest(ApiPaths.format("/api/v1/micro_configs"))
        configRequest.params["game_id"] = ServiceLocator.getService(MiniPlatformManager::class.java)
            .getConfig(ConfigKey.GAME_ID)
        configRequest.params["app_channel"] = ServiceLocator.getService(MiniPlatformManager::class.java)
            .getConfig(ConfigKey.APP_CHANNEL)
        // The same game id, channel and apk MD5 parameters are used by the micro-config request in
        // updateUserInfoView.
        configRequest.params["app_key"] = MiniUtils.getApkMd5()
        configRequest.successCallback = MiniV1ConfigSyncFromServer("mini", onConfigSynced)
        configRequest.failCallback = ConfigFailCallback(onConfigSynced)
        SimpleHttp.client.send(configRequest)
        // Groups in the first list go through syncGroup, and the last two go through
        // syncGroupWithSync.
        CustomizeSettings.syncGroup("customize_non_op_time")
        CustomizeSettings.syncGroup("customize_non_op_notice_time")
        CustomizeSettings.syncGroup("toast_msg")
        CustomizeSettings.syncGroup("va_v2_patch")
        CustomizeSettings.syncGroup("gaming_rtc_android")
        CustomizeSettings.syncGroupWithSync("disable_va_version_code")
        CustomizeSettings.syncGroupWithSync("disable_va_package_name")
        // The game-config answer drives the background, a possible game reset, the login redirect
        // and the disclaimers, in that order.
        SimpleHttp.getApi().getGameConfig(MobileGameInfo::class.java,
            ServiceLocator.getService(MiniPlatformManager::class.java)
                .getConfig(ConfigKey.GAME_ID),
            ServiceLocator.getService(MiniPlatformManager::class.java)
                .getConfig(ConfigKey.APP_CHANNEL),
            MiniUtils.getApkMd5(),
            SimpleHttp.SuccessCallback<MobileGameInfo> { res ->
                if (if (DevicesUtils.isPad()) res.hasPadBg() else res.hasPhoneBg()) {
                    // The null assertion relies on the hasPadBg or hasPhoneBg check just above for
                    // the same device type.
                    val url = if (DevicesUtils.isPad()) res.padBg!! else res.phoneBg!!
                    viewBinding?.miniBg?.let {
                        // The placeholder is the pad drawable only when isPadLayout holds; a pad
                        // without that drawable falls back to mini_bg.
                        val defaultBg = if (isPadLayout) padBgResId else R.drawable.mini_bg
                        (ImageLoaderHolder.loader as DefaultImageLoader).loadImage(it.context, it, url, defaultBg)
                    }
                }
                // A reset is always run when asked for; exitGame follows only for a logged-in
                // user.
                if (res.needResetGame) {
                    ServiceLocator.getService(MiniGameController::class.java).resetGame()
                    if (AccountPrefUtil.getInstance().isLoggedIn()) {
                        ServiceLocator.getService(MiniGameController::class.java).exitGame()
                    }
                }
                // When no one is logged in, the game is opened with the same arguments as the
                // login button, provided an activity can be found from the view.
                if (!AccountPrefUtil.getInstance().isLoggedIn()) {
                    val activity = getActivityFromView()
                    if (activity != null) {
                        ServiceLocator.getService(MiniGameController::class.java).openGame(
                            activity,
                            "wjdlglr_minimkt",
                            "mobile"
                        )
                    }
                }
                // Disclaimers are updated last, after any redirect has started.
                updateDisclaimer(res)
            },
            (parent as? MiniQuickView)?.let { QuickViewErrorCallback(it) } ?: SimpleHttp.FailCallback { _, _ -> }
        )
    }

    /**
     * Portrait removes the bottom disclaimer's side margins; landscape sets 90dp on both sides.
     */
    fun updateLayoutForOrientation(orientation: Int) {
        val isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT
        viewBinding?.let {
            val bottomParams = it.bottomDisclaimerText.layoutParams as ViewGroup.MarginLayoutParams
            bottomParams.leftMargin = if (isPortrait) 0 else DensityUtil.dpToPxInt(90)
            bottomParams.rightMargin = if (isPortrait) 0 else DensityUtil.dpToPxInt(90)
            it.bottomDisclaimerText.layoutParams = bottomParams

            val topParams = it.topDisclaimerText.layoutParams as ViewGroup.MarginLayoutParams
            val activity = context.getActivityFromContext()
            if (activity != null) {
                // Starts from the cutout height of the activity's decor view and sets it to zero
                // wherever the window does not reach the cutout.
                var topMargin = CutOutUtil.getCutOutHeight(activity.window.decorView)
                if (isPortrait) {
                    // Keep the cutout margin only when the window really extends into the cutout area
                    var isWithCutout = false
                    val display = display
                    if (display != null) {
                        val rotation = display.rotation
                        val decorRect = Rect()
                        getWindowVisibleDisplayFrame(decorRect)
                        val decorSize = Point()
                        display.getRealSize(decorSize)
                        LogUtil.info("CutOutUtil", "rotation: $rotation, decor rect: $decorRect, decor size: $decorSize")
                        // The window reaches the cutout when its visible frame touches the edge
                        // facing it: top for ROTATION_0, left for ROTATION_90, the real display
                        // width on the right for ROTATION_270; ROTATION_180 counts as no cutout.
                        isWithCutout = when (rotation) {
                            Surface.ROTATION_0 -> decorRect.top == 0
                            Surface.ROTATION_90 -> decorRect.left == 0
                            Surface.ROTATION_270 -> decorRect.right == decorSize.x
                            else -> false
                        }
                    }
                    if (!isWithCutout) {
                        topMargin = 0
                    }
                } else {
                    // Landscape never keeps a cutout margin.
                    topMargin = 0
                }
                topParams.topMargin = topMargin
            }
            // Reassigning the params makes the view pick up the new margins; with no activity the
            // top margin stays as it was.
            it.topDisclaimerText.layoutParams = topParams

            val checkUpgradeParams = it.miniCheckUpgrade.layoutParams as ViewGroup.MarginLayoutParams
            // In portrait the upgrade button sits 60% of the screen height above the bottom; a
            // 2000px-high display gives 1200px, landscape gives 0.
            checkUpgradeParams.bottomMargin =
                if (isPortrait) (context.resources.displayMetrics.heightPixels * 0.6).toInt() else 0
            it.miniCheckUpgrade.layoutParams = checkUpgradeParams

            val liteVideoParams = it.miniLiteVideoLayout.layoutParams as ViewGroup.MarginLayoutParams
            // The lite-video layout uses the same 60% rule so it lines up with the upgrade button.
            liteVideoParams.bottomMargin =
                if (isPortrait) (context.resources.displayMetrics.heightPixels * 0.6).toInt() else 0
            it.miniLiteVideoLayout.layoutParams = liteVideoParams
        }
    }

    /**
     * Runs on RestartGameEvent and goes through shareGame with the game-detail scene name.
     */
    fun restartGame() {
        ServiceLocator.getService(MiniGameController::class.java).shareGame(
            context as Activity,
            "wjdlglr_minimkt",
            "mobile", "game_detail_ui"
        )
    }

    /**
     * The default null argument draws the logged-out state; while detached the call returns before
     * userInfo is stored.
     */
    fun updateUserInfoView(b: UserInfoResponse? = null) {
        if (!isAttachedToWindow) {
            return
        }
        userInfo = b
        // In game, all three areas become INVISIBLE and keep their layout space, whatever the
        // response is.
        if (inGame) {
            viewBinding?.let {
                it.miniGoLogin.visibility = View.INVISIBLE
                it.miniUserActionLayout.visibility = View.INVISIBLE
                it.miniUserInfoLayout.visibility = View.INVISIBLE
            }
        } else {
            // not logined
            viewBinding?.miniGoLogin?.visibility = if (null == b) View.VISIBLE else View.INVISIBLE
            // logined
            viewBinding?.miniUserActionLayout?.visibility = if (null == b) View.INVISIBLE else View.VISIBLE
            // The start button is enabled exactly when a response is present.
            viewBinding?.miniStartGame?.isEnabled = null != b
            viewBinding?.miniUserInfoLayout?.visibility = if (null != b) View.VISIBLE else View.INVISIBLE
        }

        // Text and badges are filled even in game, so they are current once autoRecoverTaskOf
        // redraws.
        if (null != b) {
            val vip = b.isVip
            viewBinding?.let {
                it.miniAccount.text = b.account
                // The badge shows for either isVip or isMiniVip, while some layouts below test
                // isVip alone.
                if (vip || b.isMiniVip) {
                    it.miniIconVip.visible()
                    it.miniIconVip.setImageResource(R.drawable.common_icon_vip_vip_tag)
                } else {
                    it.miniIconVip.gone()
                }
                it.miniFlagVipExpire.text = b.getMenuVipInfoMobile()
                // Both free-time labels show the same freeTimeLeft value, formatted with the
                // shared pattern array.
                it.miniFreeTime.text =
                    TimeUtils.formatWithPatterns(
                        b.freeTimeLeft,
                        com.netease.android.cloudgame.tools.R.array.time_count_format_array
                    )
                it.miniNoPayFreeTime.text =
                    TimeUtils.formatWithPatterns(
                        b.freeTimeLeft,
                        com.netease.android.cloudgame.tools.R.array.time_count_format_array
                    )
                it.miniFlagNonVipTv.text = MiniConfig.getFeeTimeName()
                it.miniFlagVipTv.text = MiniConfig.getFeeTimeName()
                it.miniFreeTimeText.text = MiniConfig.getFreeTimeName()
                it.miniNoPayFreeTimeText.text = MiniConfig.getFreeTimeName()

                // The pay-time row shows when the switch is on or the user already has mPayTime
                // > 0. Otherwise the row shows the fee-time name with an opened or not-opened
                // label.
                if (MiniConfig2.isMPayTimeSwitch || b.mPayTime > 0) {
                    // Pay-time mode shows the mPayTime balance; otherwise the row shows whether
                    // VIP is opened.
                    it.miniVipTitle.text = MiniConfig.getVipTimeName()
                    it.miniVipTime.text = TimeUtils.formatWithPatterns(
                        b.mPayTime,
                        com.netease.android.cloudgame.tools.R.array.time_count_format_array
                    )
                } else {
                    it.miniVipTitle.text = MiniConfig.getFeeTimeName()
                    it.miniVipTime.text = getStringRes(
                        if (vip) R.string.mini_vip_opened else R.string.mini_vip_not_opened
                    )
                }

                // Looked up by id because this view is not part of the binding; the safe calls
                // below allow it to be absent.
                val topPopupGradientBackground = it.root.findViewById<View>(R.id.top_popup_gradient_background)

                // With either switch on, the paid layouts are shown; the non-VIP flag appears only
                // with the subscription switch and when the user is not VIP, and the account row
                // has no bottom margin.
                if (MiniConfig2.isMPayTimeSwitch || MiniConfig2.isVipSubscriptionSwitch) {
                    it.miniFlagVipLayout.visible()
                    it.miniFlagNonVipLayout.visible()
                    it.miniFlagVipLayout.setVisibleState(vip)
                    if (MiniConfig2.isVipSubscriptionSwitch) {
                        it.miniFlagNonVipLayout.setVisibleState(!vip)
                    } else {
                        it.miniFlagNonVipLayout.gone()
                    }
                    it.miniFreeTimeLayout.visible()
                    it.miniVipLayout.visible()
                    it.miniNoPayFreeTimeLayout.gone()
                    topPopupGradientBackground?.visible()
                    val accountParams = it.miniUserInfoAccountLayout.layoutParams as ViewGroup.MarginLayoutParams
                    accountParams.bottomMargin = DensityUtil.dpToPxInt(0)
                    it.miniUserInfoAccountLayout.layoutParams = accountParams
                } else {
                    // With both switches off, VIP or mini-VIP users see the free-time and VIP
                    // rows, others see only the no-pay free-time row, and only isVip removes the
                    // 14dp account margin.
                    it.miniFlagNonVipLayout.gone()
                    it.miniFreeTimeLayout.setVisibleState(b.isVip || b.isMiniVip)
                    it.miniVipLayout.setVisibleState(b.isVip || b.isMiniVip)
                    it.miniNoPayFreeTimeLayout.setVisibleState(!b.isVip && !b.isMiniVip)
                    topPopupGradientBackground?.setVisibleState(b.isVip || b.isMiniVip)
                    it.miniFlagVipLayout.setVisibleState(b.isVip)

                    val accountParams = it.miniUserInfoAccountLayout.layoutParams as ViewGroup.MarginLayoutParams
                    if (b.isVip) {
                        accountParams.bottomMargin = DensityUtil.dpToPxInt(0)
                    } else {
                        accountParams.bottomMargin = DensityUtil.dpToPxInt(14)
                    }
                    it.miniUserInfoAccountLayout.layoutParams = accountParams
                }
            }
            // With the announcement switch off, the icon and its red dot are hidden on every
            // update.
            if (MiniConfig2.getBoolean("mini", "announcement_switch", false)) {
                if (!announcementChecked) {
                    // Marked before the request is sent, so updates arriving before the answer do
                    // not send it again.
                    announcementChecked = true
                    val gameId = Ref.ObjectRef<String>()
                    gameId.element = ServiceLocator.getService(MiniPlatformManager::class.java)
                        .getConfig(ConfigKey.GAME_ID)
                    try {
                        // If encoding fails, the raw game id stays in the holder and is used
                        // unencoded.
                        gameId.element = URLEncoder.encode(gameId.element, "UTF-8")
                    } catch (e: Exception) {
                        LogUtil.error("UserInfoView", e)
                    }
                    // Asks for page 0 with 20 items per page; the holder is passed along with the
                    // formatted URL.
                    val request = StringRequest(
                        gameId,
                        ApiPaths.format("/api/v2/micro_announcements?game_id=%s&page=%d&per_page=%d", gameId.element, 0, 20)
                    )
                    // The answer lights the icon and dot, and opens the first unread announcement
                    // that asks to pop up.
                    request.successCallback = UserInfoViewAnnouncementsCallback(this)
                    request.failCallback = SimpleHttp.FailCallback { _, _ -> }
                    SimpleHttp.client.send(request)
                }
            } else {
                viewBinding?.miniAnno?.visibility = View.GONE
                viewBinding?.miniAnnoRed?.visibility = View.GONE
            }
        }

        // The first call defers the login toast to the config callback, which runs on success and
        // on failure; it captures the response given to this call.
        if (!configSynced) {
            val callback = Runnable {
                if (!MiniConfig2.isFreeModel) {
                    showLoginToast(b)
                }
            }
            val request = ConfigRequest(ApiPaths.format("/api/v1/micro_configs"))
            request.params["game_id"] = ServiceLocator.getService(MiniPlatformManager::class.java)
                .getConfig(ConfigKey.GAME_ID)
            request.params["app_channel"] = ServiceLocator.getService(MiniPlatformManager::class.java)
                .getConfig(ConfigKey.APP_CHANNEL)
            request.params["app_key"] = MiniUtils.getApkMd5()
            request.successCallback = MiniV1ConfigSyncFromServer("mini", callback)
            request.failCallback = ConfigFailCallback(callback)
            SimpleHttp.client.send(request)
            // Set right after sending, so a second update before the answer takes the else branch
            // and may show the toast immediately.
            configSynced = true
        } else if (!MiniConfig2.isFreeModel) {
            showLoginToast(b)
        }
    }

    /**
     * Uses the same pay-time test as the VIP row in updateUserInfoView, so the help text matches
     * the row's mode.
     */
    fun updateHelpIconVisibility(response: UserInfoResponse) {
        val payTimeSwitch: Boolean = MiniConfig2.isMPayTimeSwitch || response.mPayTime > 0
        val vipSubscriptionSwitch: Boolean = MiniConfig2.isVipSubscriptionSwitch
        var hasHelpContent = false
        // Pay-time mode wins over subscription mode; the icon needs both a title and a content
        // string configured for the active mode.
        if (payTimeSwitch) {
            hasHelpContent =
                MiniConfig2.getString("mini", "help_pay_time_title", "").isNotEmpty() &&
                    MiniConfig2.getString("mini", "help_pay_time_content", "").isNotEmpty()
        } else if (vipSubscriptionSwitch) {
            hasHelpContent =
                MiniConfig2.getString("mini", "help_subscribe_time_title", "").isNotEmpty() &&
                    MiniConfig2.getString("mini", "help_subscribe_time_subscribe", "").isNotEmpty()
        }
        viewBinding?.miniVipHelp?.visibility = if (hasHelpContent) View.VISIBLE else View.GONE

        // Title and content are read at click time, so config changes after rendering are still
        // picked up.
        viewBinding?.miniVipHelp?.setOnClickListener(View.OnClickListener { v ->
            val title = if (payTimeSwitch) {
                MiniConfig2.getString("mini", "help_pay_time_title", "")
            } else {
                MiniConfig2.getString("mini", "help_subscribe_time_title", "")
            }
            val content = if (payTimeSwitch) {
                MiniConfig2.getString("mini", "help_pay_time_content", "")
            } else {
                MiniConfig2.getString("mini", "help_subscribe_time_subscribe", "")
            }
            AlertDialog.Builder(v.context).setTitle(title).setMessage(content).show()
        })
        // Widened the same way as the free-time help icons.
        viewBinding?.miniVipHelp?.expandTouchArea(DensityUtil.dpToPxInt(30), 0)
    }

    /**
     * Does nothing while the login text is detached or when the platform manager hides login text.
     */
    fun updateGoLoginText(loginFlag: Boolean) {
        viewBinding?.let {
            if (!it.miniGoLoginText.isAttachedToWindow) return
            if (ServiceLocator.getService(MiniPlatformManager::class.java)
                    .isLoginTextHidden()
            ) {
                return
            }
            // INVISIBLE keeps the text's space so the layout does not shift.
            viewBinding?.miniGoLoginText?.visibility = if (loginFlag) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Only non-VIP users with a response are considered.
     */
    fun showLoginToast(b: UserInfoResponse?) {
        if (null == b) {
            return
        }
        if (b.isVip) {
            return
        }

        // createTime is in seconds and is multiplied by 1000 for the millisecond check; a first
        // login on an account not created today drops the new-user toast.
        if (pendingLoginToast && !TimeUtils.isSameDay(b.createTime * 1000)) {
            pendingLoginToast = false
        }
        // Without a pending flag no toast config is requested.
        if (!pendingLoginToast && !pendingTodayToast) {
            return
        }

        // The flags are cleared only in the success callback, so after a failed request they stay
        // pending for the next call.
        SimpleHttp.getApi()
            .getToastConfig(
                MobileGameInfo::class.java,
                ServiceLocator.getService(MiniPlatformManager::class.java)
                    .getConfig(
                        ConfigKey.GAME_ID
                    ),
                ServiceLocator.getService(MiniPlatformManager::class.java)
                    .getConfig(
                        ConfigKey.APP_CHANNEL
                    ),
                MiniUtils.getApkMd5(),
                SimpleHttp.SuccessCallback<MobileGameInfo> { res ->
                    if (pendingLoginToast) {
                        // The new-user toast needs new-user free time above zero; the configured
                        // text is used first, with the formatted resource string as fallback.
                        if (res.newUserFreeTime.intOrZero() > 0) {
                            val msg = orDefault(
                                res.newUserToast,
                                getFormattedStringRes(
                                    R.string.general_new_user_login_top_toast_txt,
                                    MiniConfig.getFreeTimeName(),
                                    MiniConfig.getFreeTimeName(),
                                    TimeUtils.formatWithPatterns(
                                        b.freeTimeLeft,
                                        com.netease.android.cloudgame.tools.R.array.time_count_format_array
                                    )
                                )
                            ) ?: ""
                            // The dialog event uses Int.MAX_VALUE as its duration.
                            EventBusHolder.bus.post(CommonDialogConfig(msg, Int.MAX_VALUE))
                            // Showing the new-user toast also cancels the today toast, so at most
                            // one toast is posted for one answer.
                            pendingTodayToast = false
                        }
                        // Cleared whether or not the toast was shown.
                        pendingLoginToast = false
                    }
                    if (pendingTodayToast) {
                        // The today toast needs 0 < daily < limit; daily 30 with limit 60 shows
                        // it, while daily 60 with limit 60 or a missing value does not.
                        if (res.dailyFreeTime.intOrZero() > 0 && res.dailyFreeTimeLimit.intOrZero() > 0 &&
                            res.dailyFreeTime.intOrZero() < res.dailyFreeTimeLimit.intOrZero()
                        ) {
                            val msg = orDefault(
                                res.dailyToast,
                                getFormattedStringRes(
                                    R.string.general_today_login_top_toast_txt,
                                    MiniConfig.getFreeTimeName(),
                                    MiniConfig.getFreeTimeName(),
                                    TimeUtils.formatWithPatterns(
                                        b.freeTimeLeft,
                                        com.netease.android.cloudgame.tools.R.array.time_count_format_array
                                    )
                                )
                            ) ?: ""
                            EventBusHolder.bus.post(CommonDialogConfig(msg, Int.MAX_VALUE))
                        }
                        pendingTodayToast = false
                    }
                },
                SimpleHttp.FailCallback { _, _ -> }
            )
    }

    /**
     * Resets the announcement guard, draws the logged-out state and hides the upgrade button.
     */
    override fun onStarted() {
        announcementChecked = false
        LogUtil.info("UserInfoView", "accountLogout")
        updateUserInfoView(null)
        viewBinding?.miniCheckUpgrade?.gone()
        // Posts two non-cancelable dialog events with empty content, the first with Int.MAX_VALUE
        // as its timeout.
        EventBusHolder.bus.post(
            CommonDialogConfig(content = "", timeoutMillis = Int.MAX_VALUE, cancelable = false)
        )
        EventBusHolder.bus.post(
            CommonDialogConfig(content = "", cancelable = false)
        )
    }

    /**
     * Preference keys carry the user id, so the first-login and last-date records are separate for
     * each user.
     */
    override fun onTitleChanged(userId: String) {
        LogUtil.infoValues("UserInfoView", "accountLogin", userId)
        isFirstLogin = PrefUtil.getBoolean("SP_MINI_FIRST_LOGIN$userId", true)
        lastLoginDate = PrefUtil.getString("SP_MINI_LAST_LOGIN_DATE$userId", "")
        if (isFirstLogin) {
            // Storing false makes the new-user toast a one-time event per user id on this device.
            PrefUtil.putBoolean("SP_MINI_FIRST_LOGIN$userId", false)
            pendingLoginToast = true
            isFirstLogin = false
        }
        // A silent check whose result only decides whether the upgrade button is shown.
        upgradeHelper.checkUpgrade(getActivityFromView(), false) { _, hasUpgrade ->
            viewBinding?.miniCheckUpgrade?.setVisibleState(hasUpgrade)
        }
        // Today's date is formatted with the same formatter whose output is stored, so the string
        // comparison works.
        val todayDate =
            TimeUtils.chineseDateFormatter.format(Date(System.currentTimeMillis()))
        if (lastLoginDate == todayDate) {
            LogUtil.info("UserInfoView", "have login today, today's date: $todayDate")
        } else {
            LogUtil.info(
                "UserInfoView",
                "haven't login today, today's date: " + todayDate + ", lastLoginDate: " + lastLoginDate
            )
            PrefUtil.putString(
                "SP_MINI_LAST_LOGIN_DATE$userId",
                todayDate
            )
            // Set before fetchUserInfo, which leads to updateUserInfoView and showLoginToast,
            // where the flag is consumed.
            pendingTodayToast = true
        }
        // Runs last so the toast flags are already set when the response arrives.
        fetchUserInfo()
    }

    override fun onStatusChanged(
        status: GameLauncher.LauncherStatus,
        progress: Int,
        info: GameLauncher.StatusInfo?
    ) {
        // Launcher updates matter only while the panel is hidden for a game.
        if (!inGame) return
        // Waiting statuses keep the panel hidden; every other status schedules a recovery.
        when (status) {
            GameLauncher.LauncherStatus.PENDING,
            GameLauncher.LauncherStatus.BANDWIDTH_DETECTING,
            GameLauncher.LauncherStatus.LATENCY_DETECTING,
            GameLauncher.LauncherStatus.PENDING_TICKET -> {
                // do nothing
            }
            else -> {
                // Removing the pending run first keeps at most one recovery queued, so a burst of
                // statuses leads to one redraw.
                val task = autoRecoverTask
                if (task != null) {
                    CGApp.getMainHandler().removeCallbacks(task)
                }
                // Goes through autoRecoverTaskOf so the first call creates and caches the runnable
                // before posting it 16ms later.
                CGApp.getMainHandler().postDelayed(autoRecoverTaskOf, 16L)
            }
        }
    }

    @Subscribe("on_lite_video_save_event")
    fun on(e: LiteVideoSaveEvent?) {
        // A non-saving event hides the progress layout and ends the run.
        if (e == null) return
        if (!e.isSaving) {
            viewBinding?.miniLiteVideoLayout?.visibility = View.GONE
            isLiteVideoSaving = false
            return
        }
        // The layout is forced visible only at the start of a run, so a close during a run keeps
        // it hidden while progress text still updates.
        if (!isLiteVideoSaving && (viewBinding?.miniLiteVideoLayout?.visibility == View.INVISIBLE ||
                viewBinding?.miniLiteVideoLayout?.visibility == View.GONE)
        ) {
            viewBinding?.miniLiteVideoLayout?.visibility = View.VISIBLE
        }
        isLiteVideoSaving = true
        // Progress is inserted into the formatted save-progress string.
        viewBinding?.miniLiteVideoText?.text =
            CGApp.getAppResources().getString(R.string.gaming_lite_video_save_progress, e.progress)
        // The close listener is set again on every progress event.
        viewBinding?.miniLiteVideoClose?.setOnClickFastLambda(UserInfoViewLiteVideoCloseClick(this))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each registration here has a matching removal in onDetachedFromWindow.
        ServiceLocator.getPluginService("account", MiniPluginComponent::class.java)
            .getAccountState().userInfo.observeForever(userInfoObserver)
        // The upgrade controller gets its listener before it joins the facade's listeners.
        upgradeHelper.listener = UpgradeCallbackAdapter(UserInfoViewUpgradeCallback(this))
        (UpgradeHelper.instance as UpgradeHelper.UpgradeFacadeImpl).listeners.add(upgradeHelper)
        // Registers this view as MiniActivityListener, which delivers onStarted and
        // onTitleChanged.
        ServiceLocator.getService(MiniAccountManager::class.java).bindListener(this, true)
        EventBusHolder.bus.register(this)
        (GameLauncher.instance as GameLauncher.DefaultLauncher).listeners.add(this)

        // Applies the configuration orientation right away; the layout listener then follows the
        // view's own aspect ratio.
        updateLayoutForOrientation(context.resources.configuration.orientation)
        addOnLayoutChangeListener(this)
    }

    /**
     * Unregisters everything that onAttachedToWindow registered and closes an open upgrade dialog,
     * then calls super last.
     */
    override fun onDetachedFromWindow() {
        EventBusHolder.bus.unregister(this)
        removeOnLayoutChangeListener(this)
        upgradeHelper.listener = null
        (UpgradeHelper.instance as UpgradeHelper.UpgradeFacadeImpl).listeners.remove(upgradeHelper)
        upgradeHelper.dialog?.dismiss()
        upgradeHelper.dialog = null
        ServiceLocator.getPluginService("account", MiniPluginComponent::class.java)
            .getAccountState().userInfo.removeObserver(userInfoObserver)
        ServiceLocator.getService(MiniAccountManager::class.java).removeListener(this)
        (GameLauncher.instance as GameLauncher.DefaultLauncher).listeners.remove(this)
        super.onDetachedFromWindow()
    }

    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int,
        oldRight: Int, oldBottom: Int
    ) {
        // Taller than wide counts as portrait, and a square counts as landscape; a 1080x2340 frame
        // is portrait.
        val orientation =
            if (bottom - top > right - left) Configuration.ORIENTATION_PORTRAIT
            else Configuration.ORIENTATION_LANDSCAPE
        // Margins are only reapplied on a change, since the new layout params cause another layout
        // pass.
        if (this.orientation != orientation) {
            this.orientation = orientation
            updateLayoutForOrientation(orientation)
        }
    }

    @Subscribe("onUpgrade")
    fun on(event: UpgradeModule) {
        // A silent upgrade check, as in onTitleChanged.
        upgradeHelper.checkUpgrade(getActivityFromView(), false)
    }

    @Subscribe("RestartGameEvent")
    fun on(event: RestartGameEvent) {
        restartGame()
    }

    @Subscribe("logic top toast in game")
    fun on(toast: ResponseTopToast) {
        // A toast needs a non-empty message, a positive duration and the in-app flag.
        if (TextUtils.isEmpty(toast.msg) || toast.durationMs <= 0 || !toast.isToastInApp) return
        // Because && binds tighter than ||, this is true when any one switch matches its own
        // business-type and exhausted-type pair; such toasts are not shown here.
        val isExternalPurchase = MiniConfig2.isFreeGuidedPayToastSwitch() && toast.businessType == 4 &&
            toast.businessExhaustedType == 1 ||
            MiniConfig2.isVipTimeGuidedPayToastSwitch() && toast.businessType == 4 &&
            toast.businessExhaustedType == 3 ||
            MiniConfig2.isMemberGuidedPayToastSwitch() && toast.businessType == 3 &&
            toast.businessExhaustedType == 2
        if (isExternalPurchase) return
        // Toasts of business type 2 also refresh the panel's user info.
        if (toast.businessType == 2) {
            fetchUserInfo()
        }
        // The Long duration is converted to Int for the dialog event.
        EventBusHolder.bus.post(
            CommonDialogConfig(toast.msg!!, toast.durationMs.toInt())
        )
    }

    override fun onStopped() {
    }
}
