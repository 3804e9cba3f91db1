/*
 * Bridges the app's virtual-app service to VApi. Install and launch run on a thread-pool worker,
 * then post their results, flags and timing reports back on the main thread. onInit syncs group
 * settings, and ListenerReset clears the cached VA settings once that sync answers. The launched
 * flag is written by the worker and read by lifecycle events: after a successful launch, going to
 * background finishes the last activity and exits the process 500 ms later. install and attach
 * give the Application to VApi at base-attach time and at create time.
 */
package com.netease.android.cloudgame.plugin.va

import android.app.Application
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.EnhanceSdk
import app.event.EventBusHolder
import app.event.Subscribe
import app.lifecycle.ActivityTracker
import app.log.Logger2
import app.base.BaseModule
import app.core.ServiceLocator
import app.mini.MiniPlatformManager
import app.mini.MiniState
import app.mini.VirtualAppService
import app.lanbetra.config.LogRouter
import app.lanbetra.config.VApiConfig
import app.settings.ConfigFlags
import app.core.common.thread.ThreadPool
import app.core.util.ProcessUtil
import app.util.AppUtils
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.config.CustomizeSettings
import com.netease.android.cloudgame.enhance.analysis.ReportLevel
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.lifecycle.LifecycleEvent
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey
import com.netease.android.cloudgame.va.api.Log
import com.netease.android.cloudgame.va.api.VApi

class PluginVA : BaseModule(), VirtualAppService {
    // Resets every lazily cached VA setting once the group settings have been synced
    private object ListenerReset : SimpleHttp.ResultCallback<String> {
        override fun onResult(result: String) {
            val manager = VASettings.lazyManager
            // The lock on refs makes resetting and clearing one step, so no ref is cleared without
            // being reset first.
            synchronized(manager.refs) {
                manager.refs.forEach { ref -> ref.reset() }
                manager.refs.clear()
            }
        }
    }

    /**
     * Finishes the task of the most recently created activity, if there is one, then exits the
     * whole process.
     */
    private object FinishTask : Runnable {
        override fun run() {
            ActivityTracker.getLastCreatedActivity()?.finishAndRemoveTask()
            ProcessUtil.exit()
        }
    }

    /**
     * Volatile because launch writes it on a worker thread while the lifecycle handler reads it on
     * the main thread.
     */
    @Volatile
    private var launched: Boolean = false

    override fun onInit() {
        // groupKeys is changed in place before it is passed; both VA keys are filtered by the
        // current game id.
        CustomizeSettings.syncGroupMap(CustomizeSettings.groupKeys.apply {
            val gameId = ServiceLocator.get(MiniPlatformManager::class.java).getConfig(ConfigKey.GAME_ID)
            put("va_disable", AppUtils.gameFilter(gameId))
            put("va_blacklist", AppUtils.gameFilter(gameId))
        }, ListenerReset)
    }

    override fun prepareLaunch(
        packageName: String,
        callback: VirtualAppService.VirtualAppCallback?
    ) {
        // Both guards report failure with code -1 and return before any work is queued.
        if (VASettings.isVaDisabled()) {
            callback?.onResult(false, -1)
            return
        }
        if (!VApi.sEnable) {
            callback?.onResult(false, -1)
            return
        }
        val start = SystemClock.elapsedRealtime()
        ThreadPool.instance.execute({
            // Marks the install as in progress before the blocking VApi.install call.
            CGApp.runOnMainThread {
                EventBusHolder.mainBus.post(MiniState(true, -1))
            }
            val installStatus = VApi.install(packageName)
            CGApp.runOnMainThread {
                EventBusHolder.mainBus.post(MiniState(false, installStatus))
                // A nonzero status means failure; the stored flag makes isLoggedIn report false
                // afterwards.
                ConfigFlags.instance.setFlag("VINSTALL_FAILED", installStatus != 0)
                callback?.onResult(installStatus == 0, installStatus)
                (EnhanceSdk.reporter as ReporterImpl).reportUserV2(
                    ReportLevel.URGENT, "mini_va_install", hashMapOf(
                        "status" to installStatus,
                        "duration" to (SystemClock.elapsedRealtime() - start)
                    )
                )
            }

        }, null)
    }

    override fun isInstalled(packageName: String): Boolean {
        return VApi.isInstalled(CGApp.getContext(), packageName)
    }

    /**
     * True only while VA is enabled, not disabled by settings, and the last install did not fail.
     */
    override fun isLoggedIn(): Boolean {
        return VApi.sEnable && !VASettings.isVaDisabled() && !ConfigFlags.instance.getFlag(
            "VINSTALL_FAILED"
        )
    }

    override fun register() {
        EventBusHolder.lifecycleBus.register(this)
    }

    @Subscribe("activity_lifecycle")
    fun on(event: LifecycleEvent) {
        Logger2.info("VApi", "event $event")
        if (event.type == LifecycleEvent.EventType.APP_BACKGROUND && launched) {
            // Reacts to background only after a successful launch; exit is delayed 500 ms on the
            // main looper.
            Handler(Looper.getMainLooper()).postDelayed(FinishTask, 500)
        }
    }

    override fun launch(
        packageName: String,
        callback: VirtualAppService.VirtualAppCallback?
    ) {
        if (VASettings.isVaDisabled()) {
            callback?.onResult(false, -1)
            return
        }
        if (!VApi.sEnable) {
            callback?.onResult(false, -1)
            return
        }
        val start = SystemClock.elapsedRealtime()
        ThreadPool.instance.execute({
            val installed = isInstalled(packageName)
            // The second argument is false only on API level 26.
            val launchStatus = VApi.launch(packageName, Build.VERSION.SDK_INT != 26)
            // Success needs the package to have been installed before the launch and a status of
            // 0; for example, status 0 for a package that was not installed still counts as a
            // failure.
            var launch = installed && launchStatus == 0
            // Set for failures too, so backgrounding after a failed launch does not exit the app.
            launched = launch
            CGApp.runOnMainThread {
                callback?.onResult(launch, launchStatus)
                ConfigFlags.instance.setFlag("VLAUNCH_FAILED", !launch)
                (EnhanceSdk.reporter as ReporterImpl).reportUserV2(
                    ReportLevel.URGENT, "mini_va_launch", hashMapOf(
                        "status" to launchStatus,
                        "duration" to (SystemClock.elapsedRealtime() - start)
                    )
                )
            }
            // A failed launch uninstalls the package, on the worker thread.
            if (!launch) {
                VApi.uninstall(packageName)
            }
        }, null)
    }

    override fun attach(app: Application) {
        VApi.onCreateApplication(app)
    }

    override fun install(base: Application) {
        // The logger is set before VApi attaches, so its logs go through LogRouter.
        Log.setLogger(LogRouter())
        VApi.attachBaseApplication(base, VApiConfig())
    }
}
