/*
 * Connects the app's login and payment flow to the MPay SDK through a plugin class that several
 * platform hooks call into. Local SDK events reach handleEvent, which starts the server login,
 * handles real-name results and forwards each event to the shared message hub; remote JSON
 * commands from that hub reach the listener built in getActivityDelegate, which maps each command
 * name onto an MpayApi call. A single RealNameGate and the current PayController session are
 * shared by both paths, and getBizController swaps in a fresh session. The expected order is
 * initSdk, then init and getActivityDelegate before commands arrive, because every MpayApi call is
 * skipped while mpayApi is null.
 */
package app.login.mini

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.alipay.sdk.app.PayTask
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.config.CustomizeSettings
import com.netease.android.cloudgame.enhance.analysis.ReportLevel
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.gaming.GamePayActivity
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.interfaces.BizType
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey
import com.netease.android.cloudgame.plugin.export.interfaces.LoginImpl
import com.netease.android.cloudgame.plugin.login.R
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.optStringWithDefault
import com.netease.android.cloudgame.utils.toMap
import com.netease.mpay.MpayApi
import com.netease.mpay.MpayApp
import com.netease.mpay.MpayConfig
import app.EnhanceSdk
import app.gaming.session.launcher.LauncherPrefs
import app.log.Logger2
import app.base.BaseModule
import app.core.ServiceLocator
import app.push.PushSettings as AccountPrefUtil
import app.mini.BooleanCallback
import app.mini.MiniAccountManager
import app.mini.MiniActivityDelegate
import app.mini.MiniLaunchCallback
import app.mini.MiniPlatformManager
import app.login.common.model.LoginResponse
import app.mpay.CloudMPayImpl
import app.mpay.api.CloudMPay
import app.mpay.api.callback.CloudMPayCallback
import app.mpay.api.listener.MpayListener
import app.mpay.bridge.MessageTask
import app.api.ApiPaths
import app.settings.LoginDisableTask
import app.settings.MiniConfig2
import app.util.UniUtils
import app.util.WxUtils
import common.util.DensityUtil
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the mini-platform manager and as an MPay callback at once, so the SDK impl reports
 * events back into handleEvent through the listener list it joins in getActivityDelegate.
 */
class LoginPlugin : BaseModule(), MiniPlatformManager, CloudMPayCallback {
    /**
     * Completion callback handed in by init; handleEvent and the login success path notify it, and
     * set callback to null in the same block.
     */
    var callback: BooleanCallback? = null

    /**
     * The gate's action reads session when it runs rather than when the gate is built, so it
     * finishes whichever PayController getBizController installed last, or does nothing if there
     * is none.
     */
    val guard = RealNameGate { session?.finishWithCallback(true, EmptyRunnable) }
    /**
     * Current launch session; handleEvent, the remote listener and requestLogin all read it, and
     * it stays null until getBizController runs.
     */
    var session: PayController? = null

    /**
     * Reads the same static flag that initSdk sets, so it reports true as soon as initSdk has
     * started, even before the MpayApp calls finish.
     */
    override fun isReady(): Boolean = CloudMPay.initialized

    override fun getLoginImpl(): LoginImpl {
        return LoginImpl.M_PAY
    }

    /**
     * Decides whether login must be disabled and then logs in through DisableLoginCallback, using
     * cached settings when present and a network sync otherwise.
     */
    override fun init(context: Context, callback: BooleanCallback) {
        this.callback = callback
        val disableCallback = DisableLoginCallback()
        val list = CustomizeSettings.getString("disable_login", "guest")
        // The result is null only when no cached setting was returned; an empty or unrelated list
        // gives false and still counts as a cached answer.
        val isDisable = list?.split(",")?.contains("wjdlglr_minimkt")
        if (isDisable != null) {
            disableCallback.onResult(isDisable)
        } else {
            // With no cached list, the group is synced and LoginDisableTask later passes the
            // answer to the same callback, so login starts only after the sync reports.
            CustomizeSettings.syncGroup(
                "disable_login", LoginDisableTask(disableCallback), 2000
            )
            Logger2.debug(
                "MiniV1Config", "disable_login: not cache disable info, get it from network now"
            )
        }
    }

    /**
     * 禁用登录的回调
     */
    class DisableLoginCallback : MiniConfig2.LoginDisableCallback {
        /**
         * When result is true the SDK is told to disable login with code 2 before login starts;
         * login() is called in both cases, so a disable answer restricts login but does not block
         * the call.
         */
        override fun onResult(result: Boolean) {
            if (result) {
                // If mpayApi has not been built yet by getActivityDelegate, the disable step is
                // only logged and login still goes ahead.
                val mpayApi = (CloudMPay.get() as CloudMPayImpl).mpayApi
                if (mpayApi == null) {
                    Log.e("disableLogin", "mpayApi is null skipping")
                } else {
                    mpayApi.disableLogin(2)
                }
            }
            (CloudMPay.get() as CloudMPayImpl).login()
        }
    }

    /**
     * Prepares MPay at the application level; this must run before getActivityDelegate builds an
     * MpayApi on top of it.
     */
    fun initSdk(application: Application) {
        // The flag is set before the MpayApp calls, so isReady returns true even if one of them
        // throws.
        CloudMPay.initialized = true
        MpayApp.attachBaseContext(application, application)
        MpayApp.onCreate(application, application.applicationContext)
        // Device ID lookups in DevicesUtils are routed to getConfig with UNI_UDID, which in turn
        // asks UniUtils for the UDID.
        DevicesUtils.udidProvider = object :DevicesUtils.UdidProvider{
            override fun provide(): String {
                return getConfig(ConfigKey.UNI_UDID)
            }
        }
    }

    /**
     * Handles events coming from the local SDK: login success and guest binding start the server
     * login, real-name results release or redirect a waiting action, and logout resets state.
     * Anything that does not return early is forwarded to the message hub when the session has an
     * activity.
     */
    override fun handleEvent(objects: JSONObject?) {
        Logger2.info(TAG, "local", objects)

        // The "m" field holds the event name; a null objects gives a null name, and that event
        // reaches no branch.
        val messageId: String? = objects?.optString("m")
        if ("onLoginSuccess".equals(messageId)) {
            // The SDK tells us whether the account already has real-name info, so the gate can
            // skip its own check later.
            guard.realNameChecked = objects?.optBoolean("realnameSet", false) ?: false
            // Only a user who is not yet logged in triggers the server exchange; an already
            // logged-in user just has the pending init callback notified.
            if (!AccountPrefUtil.getInstance().isLoggedIn) {
                requestLogin(getConfig(ConfigKey.GAME_ID), objects!!, 0)
                (EnhanceSdk.getReporter() as ReporterImpl).reportWithLevel(
                    ReportLevel.URGENT,
                    "mini_login_success"
                )
                // The event is forwarded only when the session agrees; the return afterwards keeps
                // the generic forward at the end from sending it a second time.
                if (session?.canStartLogin() == true) {
                    (CloudMPay.get() as CloudMPayImpl).messageHub.send(objects)
                }
                return
            } else {
                // notifyCallback runs on the stored init callback, and callback is set to null
                // inside the same block.
                callback?.apply {
                    callback = null
                    notifyCallback()
                }
                if (session?.canStartLogin() == true) {
                    (CloudMPay.get() as CloudMPayImpl).messageHub.send(objects)
                }
                return
            }
        } else if ("onGuestBindSuccess".equals(messageId)) {
            // Guest binding goes through requestLogin like a normal login, but without a return,
            // so the event also reaches the generic forward at the end.
            requestLogin(getConfig(ConfigKey.GAME_ID), objects!!, 0)
            (EnhanceSdk.getReporter() as ReporterImpl).reportWithLevel(
                ReportLevel.URGENT,
                "mini_login_success"
            )
        } else if ("onSetRealnameCallback".equals(messageId)) {
            // The pending action is taken and cleared before it runs, so a repeated real-name
            // callback cannot run it twice.
            val pending = guard.pendingAction
            if (pending != null) {
                guard.pendingAction = null
                // A p1 of 2 counts as success: the gate is marked checked and the held action
                // runs. Any other value, including a missing p1 that reads as 0, drops the action
                // and runs the user-center action instead.
                if (objects!!.optInt("p1") == 2) {
                    guard.realNameChecked = true
                    pending.run()
                    (EnhanceSdk.getReporter() as ReporterImpl).reportWithLevel(
                        ReportLevel.URGENT,
                        "mini_real_name_success"
                    )
                } else {
                    guard.userCenterAction.run()
                    (EnhanceSdk.getReporter() as ReporterImpl).reportWithLevel(
                        ReportLevel.URGENT,
                        "mini_real_name_reject"
                    )
                }
                // A consumed real-name result is not forwarded; without a pending action the event
                // falls through to the generic forward.
                return
            }
        } else if ("onLogout".equals(messageId)) {
            // Logout clears the gate's request flag and intercept counter so the next account
            // starts its checks from zero.
            guard.gamingLoginRequested = false
            guard.interceptCount = 0
            resetSession()
        }
        // Generic forward: sent only while the current session still holds an activity; with no
        // session nothing is sent.
        session?.run {
            if (activity != null) {
                (CloudMPay.get() as CloudMPayImpl).messageHub.send(objects)
            }
        }
    }

    /**
     * Supplies plugin configuration; keys other than the three handled here return an empty
     * string.
     */
    override fun getConfig(key: ConfigKey): String {
        return when (key) {
            ConfigKey.GAME_ID -> {
                // The game ID is built by appending the trimmed suffix to the base ID;
                // requestLogin and getBizController both read it from here.
                return StringBuilder("YOUR_MPAY_GAME_ID").append("##1".trim())
                    .toString()
            }
            ConfigKey.APP_CHANNEL -> {
                return DevicesUtils.getUniSDKAppChannel(CGApp.getApplicationContext())
            }
            ConfigKey.UNI_UDID -> {
                Logger2.debug("UniUtils", "toGetGaid: false")
                return UniUtils.getDeviceUDID()
            }
            else -> ""
        }
    }

    /**
     * On create, the SDK session is logged out if an MpayApi exists; otherwise the step is only
     * logged.
     */
    override fun onCreate() {
        val mpayApi = (CloudMPay.get() as CloudMPayImpl).mpayApi
        if (mpayApi == null) {
            Log.e("logout", "mpayApi is null skipping")
            return
        }
        mpayApi.logout()
    }

    /**
     * Nothing to reset at this level.
     */
    override fun onReset() {
    }

    override fun shouldSkipLogin(): Boolean {
        return false
    }

    /**
     * This hook calls openUserCenter on the MPay impl and does nothing else.
     */
    override fun onDestroy() {
        (CloudMPay.get() as CloudMPayImpl).openUserCenter()
    }

    /**
     * Builds the activity's MpayApi, enables one-pass login, and sets up the listener that turns
     * remote JSON commands into SDK calls. It then registers this plugin for SDK callbacks, syncs
     * the disable-login settings and returns a delegate wrapping the MPay config.
     */
    override fun getActivityDelegate(activity: Activity): MiniActivityDelegate {
        val MPayApi = MpayConfig()
        // Both operands are the same literal, so the comparison selects 3 at this point; the
        // "init" command later picks 3 or 1 from the activity's real orientation.
        MPayApi.setScreenOrientation(
            if ("sensorLandscape" == "sensorLandscape") 3 else 1
        )

        // The MpayApi built here replaces any earlier instance on the shared impl, so every later
        // command targets the activity of the last call.
        val mpay = CloudMPay.get()
        val udid = DevicesUtils.getDeviceId(activity)
        val channel = DevicesUtils.getUniSDKAppChannel(activity)
        (mpay as CloudMPayImpl).mpayApi =
            MpayApi(activity, "YOUR_MPAY_GAME_ID", "Mpay_Product_Environment", udid, channel, MPayApi)

        // Read back from the impl instead of from the local value, so this step uses whatever
        // instance is stored there.
        val mpayApi = (CloudMPay.get() as CloudMPayImpl).mpayApi
        if (mpayApi == null) {
            Log.e("enableOnePassLogin", "mpayApi is null skipping")
        } else {
            mpayApi.enableOnePassLogin("YOUR_ONE_PASS_LOGIN_KEY")
        }

        // 消息通道
        val mpay2 = CloudMPay.get()
        val messageHub = (mpay2 as CloudMPayImpl).messageHub
        // Handles messages from the hub: each one is a JSON object whose "m" field names an
        // MpayApi operation and whose p1 to p4 or named fields carry its arguments.
        val mpayListener = object : MpayListener {
            override fun onMessage(msg: String) {
                // Messages are ignored when there is no session; inside run, this is the
                // PayController, so activity, enabled, gate and callback refer to the session's
                // members.
                session?.run {
                    Logger2.info(TAG, "remote", msg)
                    val json: JSONObject
                    // Text that fails to parse as JSON is dropped without reply; the return leaves
                    // onMessage.
                    try {
                        json = JSONObject(msg)
                    } catch (e: JSONException) {
                        // invalid json
                        return
                    }
                    // Unknown command names match no branch and are ignored. Most branches follow
                    // one pattern: read arguments, fetch mpayApi from the impl, and log instead of
                    // calling when it is null.
                    when (json.optString("m")) {
                        "init" -> {
                            val localChannel = activity
                            // The SDK is rebuilt only when the session holds an activity and is
                            // enabled; otherwise the command is ignored and the previous MpayApi
                            // stays in place.
                            if (localChannel != null && enabled) {
                                val params1 = json.optString("p1")
                                val ursAppId = json.optString("p2")
                                val gameName = json.optString("p3")
                                val mpay3 = CloudMPay.get()
                                val MPayApi2 = MpayConfig()
                                MPayApi2.setScreenOrientation(
                                    if (localChannel.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 3 else 1
                                )
                                (mpay3 as CloudMPayImpl).mpayApi =
                                    MpayApi(
                                        localChannel,
                                        params1,
                                        "Mpay_Product_Environment",
                                        ursAppId,
                                        gameName,
                                        MPayApi2
                                    )
                            }
                        }
                        "login" -> {
                            // With a gate, login waits behind the real-name check and
                            // PayResumeRunnable resumes this session afterwards; without one, the
                            // session is marked verified and login starts right away.
                            val gate1 = gate
                            if (gate1 != null) {
                                gate1.requireRealNameLogin(PayResumeRunnable(this))
                            } else {
                                realNameVerified = true
                                (CloudMPay.get() as CloudMPayImpl).login()
                            }
                        }
                        "logout" -> {
                            val mPayApi = (CloudMPay.get() as CloudMPayImpl).mpayApi
                            if (mPayApi == null) {
                                Log.e("logout", "mpayApi is null skipping")
                            } else {
                                mPayApi.logout()
                            }
                        }
                        "setRoleInfo" -> (CloudMPay.get() as CloudMPayImpl).run {
                            val roleId = json.optString("p1")
                            val roleInfo = json.optJSONObject("p2")
                            // p2 is copied key by key into a string map, with null values stored
                            // as empty strings; a missing or non-object p2 sends a null map.
                            val roleInfoMap: MutableMap<String, String?>? =
                                if (roleInfo != null) hashMapOf<String, String?>().also { result ->
                                    val keys = roleInfo.keys()
                                    while (keys.hasNext()) {
                                        val key = keys.next()
                                        val value = roleInfo.optStringWithDefault(key) ?: ""
                                        result[key] = value
                                    }
                                } else null
                            val mPayApi = mpayApi
                            if (mPayApi == null) {
                                Log.e("setRoleInfo", "mpayApi is null skipping")
                            } else {
                                val success = mPayApi.setRoleInfo(roleId, roleInfoMap)
                                Log.e("setRoleInfo", "setRoleInfo: $success")
                            }
                        }
                        "userCenter" -> {
                            // The gate may block the user center, for example while a real-name
                            // check is pending; without a gate it opens directly.
                            val gate1 = gate
                            if (gate1 != null) {
                                if (!gate1.shouldInterceptUserCenter()) {
                                    (CloudMPay.get() as CloudMPayImpl).openUserCenter()
                                }
                            } else {
                                (CloudMPay.get() as CloudMPayImpl).openUserCenter()
                            }
                        }
                        "showMobileBindDialog" -> (CloudMPay.get() as CloudMPayImpl).run {
                            val mPayApi = mpayApi
                            if (mPayApi == null) {
                                Log.e("showMobileBindDialog", "mpayApi is null skipping")
                            } else {
                                mPayApi.showMobileBindDialog(mobileBindCallback, 255)
                            }
                        }
                        "pay" -> {
                            val params4 = json.optString("p1")
                            val kvsMapJson = json.optString("p2")
                            // Passing null as the default makes a missing p3 reach pay as null
                            // rather than as an empty string.
                            val userSign = json.optString("p3", null)
                            (CloudMPay.get() as CloudMPayImpl).run {
                                val mPayApi = mpayApi
                                if (mPayApi == null) {
                                    Log.e("pay", "mpayApi is null skipping")
                                } else {
                                    mPayApi.pay(
                                        kvsMapJson, params4, userSign, 251, payCallback
                                    )
                                }
                            }
                        }
                        "payAli" -> {
                            // Any running Alipay task is cancelled first, so only the latest order
                            // is processed.
                            aliPayTask?.cancel(true)
                            activity?.run {
                                // The Alipay PayTask is created on the session activity, and p1 is
                                // passed to it as the order string. With no activity no task
                                // starts, but the report below is still sent.
                                aliPayTask = PayController.AliPayTask("wjdlglr_minimkt").apply {
                                    execute(PayTask(this@run), json.optString("p1"))
                                }
                            }
                            (EnhanceSdk.reporter as ReporterImpl)
                                .report("alipay_native", "text", "wjdlglr_minimkt")
                        }
                        "payH5" -> {
                            // WeChat H5 payment needs WeChat installed; without it the user sees a
                            // toast and the failure code 11 is reported.
                            if (WxUtils.isWxInstalled()) {
                                var url = json.optString("p1")
                                var title = json.optString("p2")
                                // An empty p1 falls back to p2 as the URL with an empty title. For
                                // example, p1 = "" and p2 = "X" opens X with no title; when both
                                // are empty the payment fails.
                                if (TextUtils.isEmpty(url)) {
                                    if (TextUtils.isEmpty(title)) {
                                        reportResult(
                                            11, "支付失败", ""
                                        )
                                        (EnhanceSdk.reporter as ReporterImpl).report(
                                            "wechatwechatpay_done_native",
                                            "text", "wjdlglr_minimkt", "raw", msg
                                        )
                                        Logger2.info(TAG, "IllegalArgument", url, title)
                                        // This early return also skips the wechatpay_native report
                                        // that every other path of this branch sends.
                                        return
                                    } else {
                                        url = title
                                        title = ""
                                    }
                                }
                                // WechatPayCallback receives this session and the raw message, so
                                // the pay screen's result can be matched to the request.
                                val callback = WechatPayCallback(this, msg)
                                activity?.run {
                                    GamePayActivity.start(
                                        this,
                                        url,
                                        title,
                                        callback
                                    )
                                }
                            } else {
                                // The toast and the failure report both come before the general
                                // wechatpay_native report, which is sent for this path as well.
                                DensityUtil.showToastRes(R.string.gaming_weixinpay_weixin_not_install)
                                reportResult(
                                    11, "支付失败", ""
                                )
                                (EnhanceSdk.reporter as ReporterImpl).report(
                                    "wechatpay_uninstall",
                                    "text", "wjdlglr_minimkt", "raw", msg
                                )
                            }
                            (EnhanceSdk.reporter as ReporterImpl).report(
                                "wechatpay_native",
                                "text", "wjdlglr_minimkt", "raw", msg
                            )
                        }
                        "getUserTicket" -> (CloudMPay.get() as CloudMPayImpl).run {
                            val mPayApi = mpayApi
                            if (mPayApi == null) {
                                Log.e("getUserTicket", "mpayApi is null skipping")
                            } else {
                                mPayApi.getUserTicket(ticketCallback)
                            }
                        }
                        "getUrsPid" -> (CloudMPay.get() as CloudMPayImpl).run {
                            val mPayApi = mpayApi
                            if (mPayApi == null) {
                                Log.e("getUrsPid", "mpayApi is null skipping")
                            } else {
                                mPayApi.getUrsPid(ursPidCallback)
                            }
                        }
                        "getUrsTicket" -> (CloudMPay.get() as CloudMPayImpl).run {
                            val gameId = json.optString("p1")
                            val mPayApi = mpayApi
                            if (mPayApi == null) {
                                Log.e("getUrsTicket", "mpayApi is null skipping")
                            } else {
                                mPayApi.getUrsTicket(gameId, ticketCallback)
                            }
                        }
                        "getUrsLoginTicket" -> (CloudMPay.get() as CloudMPayImpl).run {
                            val mPayApi = mpayApi
                            if (mPayApi == null) {
                                Log.e("getUrsLoginTicket", "mpayApi is null skipping")
                            } else {
                                mPayApi.getUrsLoginTicket(ticketCallback)
                            }
                        }
                        "bindGuestUser" -> (CloudMPay.get() as CloudMPayImpl).run {
                            val mPayApi = mpayApi
                            if (mPayApi == null) {
                                Log.e("bindGuestUser", "mpayApi is null skipping")
                            } else {
                                mPayApi.bindGuestUser()
                            }
                        }
                        "getThirdpartyCredentialsWithType" -> (CloudMPay.get() as CloudMPayImpl).run {
                            val thirdPartyId = json.optInt("p1")
                            val mPayApi = mpayApi
                            if (mPayApi == null) {
                                Log.e("getThirdpartyCreds", "mpayApi is null skipping")
                            } else {
                                mPayApi.getThirdpartyCredentialsWithType(
                                    thirdPartyId,
                                    thirdpartyCallback
                                )
                            }
                        }
                        "disableAutoTimeoutAlert" -> (CloudMPay.get() as CloudMPayImpl).run {
                            val disable = json.optBoolean("p1")
                            val mPayApi = mpayApi
                            if (mPayApi == null) {
                                Log.e("disableAutoTimeoutAlert", "mpayApi is null skipping")
                            } else {
                                mPayApi.disableAutoTimeoutAlert(disable)
                            }
                        }
                        "getDeviceTicket" -> (CloudMPay.get() as CloudMPayImpl).run {
                            val mPayApi = mpayApi
                            if (mPayApi == null) {
                                Log.e("getDeviceTicket", "mpayApi is null skipping")
                            } else {
                                mPayApi.getDeviceTicket(deviceTicketCallback)
                            }
                        }
                        "hasNotification" -> (CloudMPay.get() as CloudMPayImpl).run {
                            val mPayApi = mpayApi
                            if (mPayApi == null) {
                                Log.e("hasNotification", "mpayApi is null skipping")
                            } else {
                                val hasNotification = mPayApi.hasNotification()
                                Log.e("hasNotification", "hasNotification: $hasNotification")
                            }
                        }
                        "showAASDialog" -> (CloudMPay.get() as CloudMPayImpl).run {
                            val title = json.optString("p1")
                            val content = json.optString("p2")
                            val cancel = json.optString("p3")
                            val confirm = json.optString("p4")
                            val mPayApi = mpayApi
                            if (mPayApi == null) {
                                Log.e("showAASDialog", "mpayApi is null skipping")
                            } else {
                                mPayApi.showAASDialog(
                                    title,
                                    content,
                                    cancel,
                                    confirm,
                                    aasCallback,
                                    null,
                                    null
                                )
                            }
                        }
                        "queryAASLeftTime" -> (CloudMPay.get() as CloudMPayImpl).queryAasLeftTime()
                        "setPlaySoundVolume" -> (CloudMPay.get() as CloudMPayImpl).run {
                            // optDouble returns NaN for a missing or non-numeric p1, so the SDK
                            // would then receive a NaN volume.
                            val volume = json.optDouble("p1").toFloat()
                            val mPayApi = mpayApi
                            if (mPayApi == null) {
                                Log.e("setPlaySoundVolume", "mpayApi is null skipping")
                            } else {
                                mPayApi.setPlaySoundVolume(volume)
                            }
                        }
                        "showUserDialog" -> (CloudMPay.get() as CloudMPayImpl).run {
                            val mPayApi = mpayApi
                            if (mPayApi == null) {
                                Log.e("showUserDialog", "mpayApi is null skipping")
                            } else {
                                mPayApi.showUserDialog(252)
                            }
                        }
                        "roleEnter" -> (CloudMPay.get() as CloudMPayImpl).run {
                            val serialNumber = json.optString("sn")
                            val aid = json.optInt("aid")
                            val sdkUid = json.optString("sdkUid")
                            val sdkRoleId = json.optString("roleId")
                            val hostId = json.optInt("hostId")
                            val username = json.optString("username")
                            val mPayApi = mpayApi
                            if (mPayApi == null) {
                                Log.e("roleEnter", "mpayApi is null skipping")
                            } else {
                                mPayApi.roleEnter(
                                    serialNumber, aid, sdkUid, sdkRoleId, hostId, username
                                )
                            }
                        }
                        "roleQuit" -> (CloudMPay.get() as CloudMPayImpl).run {
                            val mPayApi = mpayApi
                            if (mPayApi == null) {
                                Log.e("roleQuit", "mpayApi is null skipping")
                            } else {
                                mPayApi.roleQuit()
                            }
                        }
                        "initAAS" -> (CloudMPay.get() as CloudMPayImpl).run {
                            val gameId = json.optString("gameId")
                            val apiKey = json.optString("apiKey")
                            val loginChannel = json.optString("loginChannel")
                            val udid = json.optString("udid")
                            val mainHost = json.optString("mainHost")
                            val rulesHost = json.optString("rulesHost")
                            val mPayApi = mpayApi
                            if (mPayApi == null) {
                                Log.e("initAAS", "mpayApi is null skipping")
                            } else {
                                mPayApi.initAAS(gameId, apiKey, loginChannel, udid, mainHost, rulesHost)
                            }
                        }
                        "updateAasClientLoginSn" -> (CloudMPay.get() as CloudMPayImpl).run {
                            val sn = json.optString("sn")
                            val mPayApi = mpayApi
                            if (mPayApi == null) {
                                Log.e("updateAasClientLoginSn", "mpayApi is null skipping")
                            } else {
                                mPayApi.updateAasClientLoginSn(sn)
                            }
                        }
                        "showForumDialog" -> (CloudMPay.get() as CloudMPayImpl).run {
                            val mPayApi = mpayApi
                            if (mPayApi == null) {
                                Log.e("showForumDialog", "mpayApi is null skipping")
                            } else {
                                mPayApi.showForumDialog()
                            }
                        }
                        "updateAasCountdownPosition" -> (CloudMPay.get() as CloudMPayImpl).run {
                            val xGravity = json.optInt("xGravity")
                            val yGravity = json.optInt("yGravity")
                            val xOffset = json.optInt("xOffset")
                            val yOffset = json.optInt("yOffset")
                            val mPayApi = mpayApi
                            if (mPayApi == null) {
                                Log.e("AasCountdownPosition", "mpayApi is null skipping")
                            } else {
                                mPayApi.updateAasCountdownPosition(
                                    xGravity,
                                    yGravity,
                                    xOffset,
                                    yOffset
                                )
                            }
                        }
                        "updateAasMainHost" -> (CloudMPay.get() as CloudMPayImpl).run {
                            val mainHost = json.optString("mainHost")
                            val mPayApi = mpayApi
                            if (mPayApi == null) {
                                Log.e("updateAasMainHost", "mpayApi is null skipping")
                            } else {
                                mPayApi.updateAasMainHost(mainHost)
                            }
                        }
                        "showAasTimeoutAlert" -> (CloudMPay.get() as CloudMPayImpl).run {
                            val mPayApi = mpayApi
                            if (mPayApi == null) {
                                Log.e("showAasTimeoutAlert", "mpayApi is null skipping")
                            } else {
                                mPayApi.showAasTimeoutAlert()
                            }
                        }
                        "showRealnameDialog" -> (CloudMPay.get() as CloudMPayImpl).showRealnameDialog()
                        "exitGame" -> (CloudMPay.get() as CloudMPayImpl).run {
                            // exitGameParam comes from the impl and not from the message, so this
                            // command takes no arguments.
                            val exitGameParam = exitGameParam
                            val mPayApi = mpayApi
                            if (mPayApi == null) {
                                Log.e("exitGame", "mpayApi is null skipping")
                            } else {
                                mPayApi.exitGame(exitGameParam)
                            }
                        }
                        "prepayNeteaseCoin" -> (CloudMPay.get() as CloudMPayImpl).run {
                            val mPayApi = mpayApi
                            if (mPayApi == null) {
                                Log.e("prepayNeteaseCoin", "mpayApi is null skipping")
                            } else {
                                mPayApi.prepayNeteaseCoin(254)
                            }
                        }
                        "disableLogin" -> (CloudMPay.get() as CloudMPayImpl).run {
                            // A missing p1 reads as 0 and is passed on as the disable code.
                            val disableCode = json.optInt("p1")
                            val mPayApi = mpayApi
                            if (mPayApi == null) {
                                Log.e("disableLogin", "mpayApi is null skipping")
                            } else {
                                mPayApi.disableLogin(disableCode)
                            }
                        }
                    }
                }
            }

            // Encrypted payloads are passed to the session's callback unchanged; with no session
            // or callback they are dropped.
            override fun onEncrypted(encrypt: String) {
                session?.callback?.onMessage(encrypt)
            }
        }
        // The listener is installed by a task posted to the hub's dispatcher, so it becomes active
        // when that task runs rather than during this call.
        messageHub.dispatcher.post(MessageTask(messageHub, mpayListener))

        (CloudMPay.get() as CloudMPayImpl).listeners.addIfAbsent(this)
        // addIfAbsent on the line above keeps repeated calls from registering this plugin twice.
        // The sync here is started without a callback, so it only refreshes the settings that init
        // reads.
        CustomizeSettings.syncGroup("disable_login")
        // The delegate wraps the config built at the start of this call, not the one a later
        // "init" command creates.
        return ConfigCallbacks(MPayApi)
    }

    /**
     * Starts a new business session. The old one loses its activity and callback, so hub forwards
     * and remote commands stop reaching it, and the new PayController shares the single gate.
     */
    override fun getBizController(bizType: BizType): MiniLaunchCallback {
        session?.run {
            this.activity = null
            callback = null
        }
        // The first argument says whether the configured game ID is empty; the gate is the same
        // instance handleEvent updates.
        return PayController(
            TextUtils.isEmpty(
                getConfig(ConfigKey.GAME_ID)
            ), guard
        ).also {
            session = it
        }
    }

    /**
     * Exchanges the SDK login result in objects for a server session, using the guest endpoint
     * when the result carries an original guest UID. On failure it calls itself again with a
     * higher retry count.
     */
    fun requestLogin(gameId: String, objects: JSONObject, retry: Int) {
        // A JSON null reads as the text "null" through optString, so only a real originGuestUid
        // value selects the guest endpoint.
        val hasOriginGuest =
            objects.has("originGuestUid") && "null" != objects.optString("originGuestUid", "null")
        val onErrorListener =
            SimpleHttp.FailCallback { code, msg ->
                if (retry <= 2) {
                    requestLogin(gameId, objects, retry + 1)
                } else {
                    DensityUtil.showToast("登录失败，请重试 $msg [$code]")
                    resetSession()
                }
            }
        // An empty uid in a successful response is treated as a failure and resets the session
        // without any retry.
        val onSuccessListener = SimpleHttp.SuccessCallback<LoginResponse> { response ->
            if (TextUtils.isEmpty(response!!.uid)) {
                DensityUtil.showToast("登录失败，请重试")
                resetSession()
            } else {
                // 清空启动session
                LauncherPrefs.prefs.edit().putString("prestart_id", null)
                    .apply()
                val accountPrefs = AccountPrefUtil.getInstance()
                val bundle = Bundle()
                bundle.putString("UID", response.uid)
                bundle.putString("TOKEN", response.token)
                bundle.putString("Full_Encrypt", response.fullEncrypt)
                bundle.putBoolean("IS_DEBUG", response.isDebug)
                bundle.putString("URL", ApiPaths.INSTANCE.baseUrl)
                bundle.putString("M_PAY_UID", objects.optString("uid"))
                accountPrefs.saveLoginInfo(bundle)
                // After the new login info is stored, MiniAccountManager's logout is called, then
                // the init callback is notified.
                ServiceLocator.get(MiniAccountManager::class.java).logout()
                callback?.run {
                    callback = null
                    notifyCallback()
                }
                // The session finishes with hasOriginGuest as the flag, so a guest-to-account
                // upgrade is reported differently from a plain login.
                session?.finishWithCallback(
                    hasOriginGuest, EmptyRunnable
                )
            }
        }
        val listener =
            onSuccessListener
        // Rebuilt on every attempt: extInfo values are copied as strings with nulls as empty
        // strings, and a retry re-reads prestart_id from preferences.
        val extInfos = hashMapOf<String, String>()
        objects.optJSONObject("extInfo")
            ?.let { extInfos.putAll(it.toMap().mapValues { e -> e.value?.toString() ?: "" }) }
        // An absent or empty prestart_id is not sent at all.
        val prestartId = LauncherPrefs.prefs.getString("prestart_id", null)
        if (prestartId?.isEmpty() == false) {
            extInfos["prestart_id"] = prestartId
        }
        // device_id is set after the copy from extInfo, so it overwrites any device_id the SDK
        // supplied.
        extInfos["device_id"] = DevicesUtils.getDeviceIdentifier()
        // Both endpoints take the same fields, and the guest call adds originGuestUid. The same
        // success and failure listeners serve both.
        if (hasOriginGuest) {
            SimpleHttp.get().guestLogin(
                gameId,
                objects.optString("devId"),
                objects.optString("uid"),
                objects.optString("originGuestUid"),
                objects.optString("token"),
                extInfos,
                DevicesUtils.getDeviceInfo(),
                LoginResponse::class.java,
                listener,
                onErrorListener
            )
        } else {
            SimpleHttp.get().login(
                gameId,
                objects.optString("devId"),
                objects.optString("uid"),
                objects.optString("token"),
                extInfos,
                DevicesUtils.getDeviceInfo(),
                LoginResponse::class.java,
                listener,
                onErrorListener
            )
        }
    }

    /**
     * A completion action that does nothing, for paths that only need the session finished.
     */
    object EmptyRunnable : Runnable {
        override fun run() {
        }
    }

    /**
     * With a session, the user refresh is handed to it as the completion action; with none, the
     * user is refreshed right away.
     */
    fun resetSession() {
        session?.run { finishWithCallback(true, LoginResetRunnable) }
            ?: ServiceLocator.get(MiniAccountManager::class.java).refreshUser()
    }

    /**
     * Completion action that refreshes the current user through MiniAccountManager after a session
     * is torn down.
     */
    object LoginResetRunnable : Runnable {
        override fun run() {
            ServiceLocator.get(MiniAccountManager::class.java).refreshUser()
        }
    }

    companion object {
        private const val TAG = "PluginLogin"
    }
}
