/*
 * Sets up the process at start. onCreate publishes this instance, registers the ARouter route
 * tables and then initializes ARouter, and registers the services in ServiceLocator, grouped by
 * the screens that use them. The companion exposes the instance through many aliases, along with a
 * lazily made main-thread Handler, a thread pool and a cached AppInfo read from the package. Every
 * companion accessor depends on onCreate having set INSTANCE first.
 */
package com.netease.android.cloudgame.application

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The app's Application: the singleton that the whole program reads its context, resources and main thread from. */
class CGApp : Application() {

    /** Version facts of the installed app, read from its package info. */
    class AppInfo(
        val versionName: String,
        val versionCode: Int,
        val commitHash: String,
        val revision: String
    ) {
        val appVersion: String get() = versionName
    }

    override fun onCreate() {
        super.onCreate()
        // Both fields are set first because every static accessor below reads INSTANCE; before
        // this point a read throws UninitializedPropertyAccessException, as lateinit requires.
        INSTANCE = this
        instance = this
        launchTime = System.currentTimeMillis()
        app.EnhanceSdk.setApplication(this)
        // ARouter finds its generated route tables by scanning the APK's dex files or through the register(name) calls
        // that its gradle plugin adds; the Maven build makes neither, so register them by name the way the plugin does, then init.
        val register = com.alibaba.android.arouter.core.LogisticsCenter::class.java
            .getDeclaredMethod("register", String::class.java).apply { isAccessible = true }
        // The \$ escapes keep a literal dollar sign in Kotlin strings, so the first name built
        // ends in routes.ARouter$$Root$$arouterapi.
        for (table in arrayOf("Root\$\$arouterapi", "Providers\$\$arouterapi", "Root\$\$app", "Providers\$\$app")) {
            register.invoke(null, "com.alibaba.android.arouter.routes.ARouter\$\$" + table)
        }
        com.alibaba.android.arouter.launcher.ARouter.init(this)
        app.track.ClickRecorder.register(this)
        // Start path services: the privacy dialog host and runtime permissions.
        app.core.ServiceLocator.register(app.mini.MiniPlayListener::class.java, app.dialog2.ActivityDialog())
        app.core.ServiceLocator.register(app.mini.MiniResourceManager::class.java, app.PermissionManager())
        // Login (MPay), the account (AppCore opens/closes the per-account state), session and sync.
        val login = app.login.mini.LoginPlugin()
        app.core.ServiceLocator.register(app.mini.MiniPlatformManager::class.java, login)
        app.core.ServiceLocator.register(app.login.mini.LoginPlugin::class.java, login)
        val accounts = app.account.MiniAccountManagerImpl()
        app.core.ServiceLocator.register(app.mini.MiniAccountManager::class.java, accounts)
        app.core.ServiceLocator.register("account", app.mini.MiniPluginComponent::class.java, accounts)
        app.core.ServiceLocator.register(app.core.service.session.SessionService::class.java, app.core.service.session.SessionService())
        app.core.ServiceLocator.register(app.core.service.sync.DataSyncService::class.java, app.core.service.sync.DataSyncService())
        // The binding runs only after the session and sync services are registered, so both are in
        // place when AppCore is bound.
        accounts.bindListener(app.core.AppCore, false)
        // Home panel: the game it starts, its dialogs (recharge) and the virtual space.
        app.core.ServiceLocator.register(app.mini.MiniGameController::class.java, app.mini.MiniGameControllerImpl())
        app.core.ServiceLocator.register(app.mini.VirtualAppService::class.java, com.netease.android.cloudgame.plugin.va.PluginVA())
        // Game launch: the push socket, the account's game state and the launcher's services.
        val push = app.push.PushClient()
        app.core.ServiceLocator.register("push", app.mini.MiniGameRunner::class.java, push)
        app.core.ServiceLocator.register("push", app.cloud.client.base.plugin.game.service.PushService::class.java, push)
        app.core.ServiceLocator.register("gaming", app.cloud.client.base.gaming.service.GamingDataStore::class.java,
            app.cloud.client.base.gaming.service.GamingDataStore())
        app.core.ServiceLocator.register("gaming", app.cloud.client.base.gaming.service.TicketRequester::class.java,
            app.cloud.client.base.gaming.service.TicketRequester())
        app.core.ServiceLocator.register(app.cloud.client.base.plugin.game.service.UserService::class.java,
            app.cloud.client.base.plugin.game.service.UserService.Impl())
        app.core.ServiceLocator.register(app.cloud.client.base.plugin.game.service.GameService::class.java,
            app.cloud.client.base.plugin.game.service.GameService.Impl())
        app.core.ServiceLocator.register(app.cloud.client.base.plugin.game.service.VipService::class.java,
            app.cloud.client.base.plugin.game.service.VipService.Impl())
        // Home panel: "get time" opens the recharge dialog.
        app.core.ServiceLocator.register(app.mini.MiniDialogHandler::class.java, d.a.a.a.c.recharge.RechargeDialogHandler())
        // Game screens: the upload panel's image picker.
        app.core.ServiceLocator.register("image", com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService::class.java,
            com.netease.android.cloudgame.plugin.image.ImagePickActivity.Service())
    }

    companion object {
        lateinit var INSTANCE: CGApp
        lateinit var instance: CGApp
        var launchTime: Long = 0L

        /**
         * Both are lazy: the main-thread Handler and the cached pool are created on first use. The
         * cached pool adds a thread whenever none is idle and reuses idle ones, so it has no upper
         * bound.
         */
        private val uiHandler by lazy { Handler(Looper.getMainLooper()) }
        private val executor: ExecutorService by lazy { Executors.newCachedThreadPool() }
        /**
         * Holds the first getAppInfo result for the life of the process.
         */
        private var appInfo: AppInfo? = null

        /**
         * The getters below are aliases that all read INSTANCE, its applicationContext or its
         * resources, so any of them called before onCreate throws.
         */
        @JvmStatic fun getApp(): CGApp = INSTANCE
        @JvmStatic fun b(): CGApp = INSTANCE
        @JvmStatic fun getApplication(): Application = INSTANCE
        @JvmStatic fun getContext(): Context = INSTANCE.applicationContext
        @JvmStatic fun getAppContext(): Context = INSTANCE.applicationContext
        @JvmStatic fun getAppResources(): Resources = INSTANCE.resources
        @JvmStatic fun getMainHandler(): Handler = uiHandler
        @JvmStatic fun getHandler(): Handler = uiHandler
        /**
         * post always queues, even on the main thread, so the runnable runs after the current
         * message; runOnMainThread instead runs inline when the caller is already on the main
         * thread.
         */
        @JvmStatic fun post(runnable: Runnable) { uiHandler.post(runnable) }
        @JvmStatic fun runBlock(runnable: Runnable) = executor.execute(runnable)

        /**
         * On the main thread the runnable finishes before this returns; from any other thread it
         * is queued and this returns at once.
         */
        @JvmStatic fun runOnMainThread(runnable: Runnable) {
            if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else uiHandler.post(runnable)
        }

        /**
         * Renaming the getters avoids a JVM signature clash with the getApplication() and
         * getResources() functions of this companion.
         */
        @get:JvmName("application") val application: Application get() = INSTANCE
        @get:JvmName("resources") val resources: Resources get() = INSTANCE.resources

        fun getApplicationContext(): Context = INSTANCE.applicationContext
        fun appContext(): Context = INSTANCE.applicationContext
        fun getResources(): Resources = INSTANCE.resources
        /**
         * runOnUiThread and vtAction wrap the lambda in a Runnable and follow runOnMainThread;
         * runTask and execute hand work to the pool.
         */
        fun runOnUiThread(block: () -> Unit) = runOnMainThread(Runnable(block))
        fun vtAction(block: () -> Unit) = runOnMainThread(Runnable(block))
        fun runTask(block: () -> Unit) = executor.execute(block)
        fun execute(runnable: Runnable) = executor.execute(runnable)

        fun runInDebug(block: () -> Unit) {
            // Tests the debuggable flag of the installed app, so block runs only in debuggable
            // builds, inline on the calling thread.
            if (INSTANCE.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) block()
        }

        /**
         * The first call reads the package twice and then caches the result. A missing metaData
         * bundle gives "" for commit hash and revision, and a null versionName gives "".
         */
        fun getAppInfo(): AppInfo = appInfo ?: INSTANCE.let { app ->
            val info = app.packageManager.getPackageInfo(app.packageName, 0)
            val meta = app.packageManager.getApplicationInfo(app.packageName, 128).metaData
            AppInfo(
                info.versionName ?: "",
                info.longVersionCode.toInt(),
                meta?.getString("commit_hash") ?: "",
                meta?.getString("revision") ?: ""
            ).also { appInfo = it }
        }

        fun getBuildInfo(): AppInfo = getAppInfo()
        fun getVersionInfo(): AppInfo = getAppInfo()
        /** Makes sure the app info is read before version checks use it. */
        fun prepare() { getAppInfo() }
    }
}
