/*
 * Sets up the app once privacy is accepted and switches per-account state on login and logout. The
 * AppCore object's init block runs on first access and registers AppCore as a database listener
 * and crash data provider, and installs the HTTP response handler. onPrivacyAgree then does the
 * main-process setup: lifecycle tracking, network monitoring, crash handling, data sync, login
 * SDK, and either session restore or a guest session. onTitleChanged prepares per-user
 * directories, authenticated HTTP headers, the per-user CacheDataBase and the push runner, and
 * onStarted reverses these steps. Both account paths lock on CacheDataBase::class, so their open
 * and close sections never interleave.
 */
package app.core

import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.netease.android.cloudgame.gaming.core.CGRtcConfig
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.config.CustomizeSettings
import com.netease.android.cloudgame.db.AbstractDataBase
import com.netease.android.cloudgame.db.CacheDataBase
import com.netease.android.cloudgame.enhance.analysis.ReportLevel
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.lifecycle.LifecycleEvent
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.interfaces.LoginImpl
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.nullToEmpty
import com.netease.android.cloudgame.utils.toTimeStr
import app.push.PushSettings as AccountPrefUtil
import app.mini.MiniActivityListener
import app.mini.MiniGameRunner
import app.mini.MiniPlatformManager
import app.mini.VirtualAppService
import app.login.mini.LoginPlugin
import app.core.service.session.SessionService
import app.core.service.sync.DataSyncInitTask
import app.core.service.sync.DataSyncService
import app.core.ServiceLocator
import app.prirazo.CrashAgreementTask
import app.prirazo.CrashDataProvider
import app.prirazo.PriraZo
import app.cache.CloseDbTask
import app.cache.DataBaseListener
import app.cache.DataBaseManager
import app.cache.DbCheckpointTask
import app.cache.migration.CacheMigration
import app.cache.migration.CacheMigration1To2
import app.cache.migration.CacheMigration2To3
import app.cache.migration.CacheMigration3To4
import app.cache.migration.CacheMigration4To5
import app.cache.migration.CacheMigration5To6
import app.cache.migration.CacheMigration6To7
import app.cache.migration.CacheMigration7To8
import app.settings.ConfigFlags
import app.EnhanceSdk
import app.lifecycle.ActivityRegistry
import app.lifecycle.ActivityTracker
import app.util.CacheDirectory
import app.core.util.ProcessUtil
import gaming.touch.ActivityUtils
import app.event.EventBusHolder
import app.event.Subscribe
import app.log.Logger2
import app.api.ApiPaths
import app.core.network.NetworkChangeListener
import app.core.network.NetworkMonitor2
import app.core.common.thread.ThreadPool
import java.io.File
import org.webrtcncg.NetworkMonitor

object AppCore : MiniActivityListener, DataBaseListener, CrashDataProvider, NetworkChangeListener {

    /**
     * Makes onPrivacyAgree run its setup at most once per process. It is set before the
     * main-process check, so a non-main process also returns early on later calls.
     */
    private var privacyAgreed = false

    /**
     * Runs once, on first access to the AppCore object, before any of its methods.
     */
    init {
        DataBaseManager.addListener(this)
        // The provider list is shared with PriraZo, so additions lock on the list itself.
        synchronized(PriraZo.dataProviders) {
            PriraZo.dataProviders.add(this)
        }
        // Installs ClientVersionChecker as the SimpleHttp response handler, so server responses
        // can trigger the upgrade prompt.
        SimpleHttp.instance.responseHandler = ClientVersionChecker()
    }

    fun onPrivacyAgree() {
        Logger2.info("AppCore", "onPrivacyAgree")
        if (privacyAgreed) {
            return
        }
        privacyAgreed = true

        if (!ProcessUtil.isMainProcess()) {
            return
        }

        // Activity tracking is registered first, so ActivityTracker.isForeground, which
        // ClientVersionChecker reads, follows activities from this point on.
        CGApp.getApplication().registerActivityLifecycleCallbacks(ActivityRegistry)
        CGApp.getApplication().registerActivityLifecycleCallbacks(ActivityTracker)

        // Subscribes the on(LifecycleEvent) handler below to the lifecycle bus.
        EventBusHolder.lifecycleBus.register(this)

        // Network registration is best effort: any exception is logged and startup continues, and
        // the listener below is added either way.
        try {
            val manager = CGApp.getApplicationContext().getSystemService("connectivity") as ConnectivityManager
            // Matches networks with internet capability over Wi-Fi or cellular. Both the network
            // callback and the CONNECTIVITY_CHANGE broadcast receiver feed NetworkMonitor2.
            val builder = NetworkRequest.Builder()
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            manager.registerNetworkCallback(builder.build(), NetworkMonitor2.networkCallback)
            CGApp.getApplicationContext().registerReceiver(
                NetworkMonitor2.connectivityReceiver,
                IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
            )
        } catch (e: Exception) {
            Logger2.error("NetworkHelper", e)
        }
        // AppCore's network callbacks only log the current NetworkInfo.
        NetworkMonitor2.addListener(this)

        // Crash handler setup and the crash-agreement task are skipped when the platform login is
        // UNI_SDK.
        if (ServiceLocator.get(MiniPlatformManager::class.java).getLoginImpl() != LoginImpl.UNI_SDK) {
            val application = CGApp.getApplicationContext()
            PriraZo.initCrashHandler(application)

            // crashFlag is set before the task is queued, so the agreement task is scheduled at
            // most once even if this path runs again.
            if (ActivityUtils.isUiProcess(application) && !PriraZo.crashFlag) {
                PriraZo.crashFlag = true
                ThreadPool.executeNamed("NTCrash-throughUserAgreement", CrashAgreementTask(application), null)
            }
        }

        // Data sync initialization is handed to CGApp.execute as a task instead of running inline
        // here.
        val dataSyncService = ServiceLocator.get(DataSyncService::class.java)
        Logger2.debug(dataSyncService.tag, "init")
        CGApp.execute(DataSyncInitTask(dataSyncService))

        ServiceLocator.get(LoginPlugin::class.java)
        val loginImpl = LoginImpl.M_PAY
        if (loginImpl == LoginImpl.M_PAY) {
            ServiceLocator.get(LoginPlugin::class.java).initSdk(CGApp.getApplication())
        }

        NetworkMonitor.getInstance().c(CGApp.getApplicationContext(), "")

        // A non-empty stored uid restores that session. Otherwise SimpleHttp gets the common
        // headers and a null base URL, the same state onStarted leaves behind, and a guest session
        // starts.
        val uid = AccountPrefUtil.getInstance().getUid()
        PriraZo.setUserId(uid)
        if (!TextUtils.isEmpty(uid)) {
            ServiceLocator.get(SessionService::class.java).restoreSession()
        } else {
            val http = SimpleHttp.instance
            http.headers = AccountPrefUtil.getInstance().getCommonHeaders()
            http.baseUrl = null

            ServiceLocator.get(SessionService::class.java).startGuestSession()
        }

        CustomizeSettings.syncGroupMap(CustomizeSettings.miniGroupKeys, null)

        // Logs the virtual-app install and launch failure flags, the SDK level and the ABIs before
        // the virtual-app service initializes.
        Logger2.info("VAUtil", "install fail:${ConfigFlags.TABLE.getFlag("VINSTALL_FAILED")}")
        Logger2.info("VAUtil", "launch fail:${ConfigFlags.TABLE.getFlag("VLAUNCH_FAILED")}")
        Logger2.info("VAUtil", "sdkVersion=${Build.VERSION.SDK_INT} supportAbi=${DevicesUtils.getSupportedAbis()}")
        // The virtual-app service (registered by CGApp) sets up its engine.
        ServiceLocator.get(VirtualAppService::class.java).onInit()

        (EnhanceSdk.getReporter() as ReporterImpl).reportWithLevel(ReportLevel.URGENT, "mini_open_app")
    }

    /**
     * Opens the storage for a signed-in user id, and an empty id fails fast with AssertionError
     * before anything is created. For example, id "42" gets filesDir/42/, a directory at the
     * database path for "42", and the external user dir from CacheDirectory.
     */
    override fun onTitleChanged(userId: String) {
        Logger2.info("AppCore", "accountLogin $userId, open CacheDataBase")

        if (TextUtils.isEmpty(userId)) {
            throw AssertionError("UserId is null or empty!")
        }
        val dataDir = File(CGApp.getApplicationContext().filesDir.absolutePath + "/$userId" + "/")
        if (!dataDir.exists()) {
            dataDir.mkdirs()
        }

        if (TextUtils.isEmpty(userId)) {
            throw AssertionError("UserId is null or empty!")
        }
        // The database path named after the user id is created as a directory, not as a file.
        val dbDir = File(CGApp.getApplicationContext().getDatabasePath(userId).absolutePath)
        if (!dbDir.exists()) {
            dbDir.mkdirs()
        }

        val externalDir = CacheDirectory.getUserDir(userId, true)
        Logger2.info("AppCore", "dataDir:$dataDir" + ", dbDir:$dbDir" + ", externalDir:$externalDir")

        // Replaces the id given to PriraZo in onPrivacyAgree with the id passed in here.
        PriraZo.setUserId(userId)

        // A custom base URL is used only when MiniPlatformManager reports one. Otherwise baseUrl
        // becomes null, as in the logged-out state.
        val base = if (ServiceLocator.get(MiniPlatformManager::class.java).hasCustomBaseUrl()) {
            ApiPaths.getBaseUrl()
        } else {
            null
        }
        val http = SimpleHttp.instance
        val authHeaders = AccountPrefUtil.getInstance().getAuthHeaders()
        val session = AccountPrefUtil.getInstance().getSession()
        // Without a stored session, the session already on SimpleHttp is kept. The headers and
        // base URL are overwritten in both cases.
        if (session != null) {
            http.session = session
        }
        http.headers = authHeaders
        http.baseUrl = base

        val application = CGApp.getApplicationContext()
        // This is the same lock onStarted uses to close the database, so a login and a logout
        // cannot interleave the open and close steps.
        synchronized(CacheDataBase::class) {
            // Reopen only when there is no database yet or the previous one was closed
            if (CacheDataBase.instance == null || CacheDataBase.instance?.isOpen == false) {
                // Migrations are passed in order, one step per version from 1 to 8.
                val database = CacheDataBase.create(
                    application, userId,
                    arrayOf<CacheMigration>(
                        CacheMigration1To2, CacheMigration2To3, CacheMigration3To4, CacheMigration4To5,
                        CacheMigration5To6, CacheMigration6To7, CacheMigration7To8
                    )
                )
                CacheDataBase.instance = database
                // Once the new instance is published, a DbCheckpointTask for it is queued on
                // ThreadPool.
                ThreadPool.execute(DbCheckpointTask(database), null)
            }
        }

        // The push socket ("push") opens for the signed-in account.
        ServiceLocator.getByName("push", MiniGameRunner::class.java).start()

        (EnhanceSdk.reporter as ReporterImpl).start()

        // RTC config is loaded from the cached JSON in the VideoSinkAdapter preferences only when
        // none is set yet. A missing or empty cached string also triggers fetchBlacklist.
        val rtcConfig = CGRtcConfig.INSTANCE
        if (rtcConfig.configData == null) {
            val configJson = EnhanceSdk.getContext().getSharedPreferences("VideoSinkAdapter", 0).getString("val", null)
            if (rtcConfig.configData == null) {
                try {
                    // Only JsonParseException is caught and logged, and applyConfig(false) runs
                    // only if fromJson returns without throwing.
                    rtcConfig.configData = Gson().fromJson(configJson, CGRtcConfig.CGRtcConfigData::class.java)
                    rtcConfig.applyConfig(false)
                } catch (e: JsonParseException) {
                    Logger2.error("CGRtcConfig", e)
                }
            }
            if (TextUtils.isEmpty(configJson)) {
                rtcConfig.fetchBlacklist()
            }
        }
    
    }

    /**
     * Undoes onTitleChanged. SimpleHttp goes back to the common headers with no base URL, the push
     * runner stops, preferences are wiped, the reporter shuts down and the cache database closes.
     */
    override fun onStarted() {
        Logger2.info("AppCore", "accountLogout")

        val http = SimpleHttp.instance
        http.headers = AccountPrefUtil.getInstance().getCommonHeaders()
        http.baseUrl = null

        ServiceLocator.getByName("push", MiniGameRunner::class.java).stop()

        // 退出登录时清除配置
        AccountPrefUtil.getInstance().prefs.edit().clear().commit()

        // Reporter shutdown happens once. stopped is set first, pending handler messages are
        // dropped, the handler thread is interrupted, and the handler, thread, queue and callback
        // references are nulled.
        val reporter = EnhanceSdk.reporter as ReporterImpl
        Logger2.info(reporter.tag, "stop, " + reporter.stopped)
        if (!reporter.stopped) {
            reporter.stopped = true
            reporter.handler?.removeCallbacksAndMessages(null)
            reporter.handlerThread?.interrupt()
            reporter.handler = null
            reporter.handlerThread = null
            reporter.reportQueue = null
            reporter.reportCallback = null
        }

        // close db
        synchronized(CacheDataBase::class) {
            val database = CacheDataBase.instance
            if (database != null) {
                // An instance already marked closed is left alone. Otherwise isOpen is cleared
                // under the lock first, so the check in onTitleChanged treats it as closed and
                // creates a fresh database on the next login.
                if (!database.isOpen) {
                    Logger2.info("CacheDataBase", "already close,skipping this request")
                } else {
                    database.isOpen = false
                    // CloseDbTask is posted to the main handler, and close() is also called
                    // directly on the current thread.
                    CGApp.getMainHandler().post(CloseDbTask(database))
                    database.close()
                }
            }
        }
    }

    override fun onStopped() {
    }

    override fun onClosed(base: AbstractDataBase) {
        Logger2.info("AppCore", "dataBase cache closed")
    }

    override fun onOpened(base: AbstractDataBase) {
        Logger2.info("AppCore", "dataBase cache open")
    }

    @Suppress("UNUSED_PARAMETER")
    override fun onTablesChanged(base: AbstractDataBase, tables: Set<String>) {
    }

    /**
     * Receives lifecycleBus events only after onPrivacyAgree has registered AppCore, and only logs
     * them.
     */
    @Subscribe("activity_lifecycle")
    fun on(event: LifecycleEvent) {
        Logger2.info("AppCore", "event $event")
    }

    /**
     * Supplies the values for PriraZo, which has AppCore in its dataProviders list: the app
     * revision, the launch time in yyyy-MM-dd'T'HH:mm:ssZ format, the uid with null turned into an
     * empty string, and the login state.
     */
    override fun getCrashData(): Map<String, Any> {
        val result = hashMapOf<String, Any>()
        result["REVISION"] = CGApp.getAppInfo().revision
        result["LAUNCH_TIME"] = CGApp.launchTime.toTimeStr("yyyy-MM-dd'T'HH:mm:ssZ")
        result["USER_ID"] = AccountPrefUtil.getInstance().getUid().nullToEmpty()
        result["IS_LOGIN"] = AccountPrefUtil.getInstance().isLoggedIn()
        return result
    }

    /**
     * Each NetworkInfo field is read null-safely because getNetworkInfo may return null, in which
     * case "null" is logged.
     */
    override fun onNetworkConnected() {
        val nInfo = NetworkMonitor2.getNetworkInfo()
        Logger2.info("AppCore", "onNetworkConnected, type:" + nInfo?.typeName + ", subType:" + nInfo?.subtypeName + ",  connected:" + nInfo?.isConnected)
    }

    override fun onNetworkDisconnected() {
        Logger2.info("AppCore", "onNetworkDisconnected")
    }

    override fun onNetworkChanged() {
        val nInfo = NetworkMonitor2.getNetworkInfo()
        Logger2.info("AppCore", "onNetworkChanged, type:" + nInfo?.typeName + ", subType:" + nInfo?.subtypeName + ",  connected:" + nInfo?.isConnected)
    }
}
