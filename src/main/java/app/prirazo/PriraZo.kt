/*
 * Sets up crash reporting once per process and feeds it identifying parameters. initCrashHandler
 * picks a path with isSdkAbsent: when the SDK's Const class loads, it configures NTCrashHunterKit
 * directly and starts hunting; otherwise it reaches the handler by reflection through postParams
 * and startNativeCrashHandle. Both paths end by running every entry of initializers against this
 * session. setUserId and CrashCallback repeat the same SDK-or-reflection choice at call time, and
 * dataProviders is the shared set CrashCallback reads on a crash.
 */
package app.prirazo

import android.content.Context
import android.os.Process
import androidx.collection.ArraySet
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.utils.listAllThreads
import com.netease.android.cloudgame.utils.toTimeStr
import com.netease.androidcrashhandler.NTCrashHunterKit
import com.netease.androidcrashhandler.anr.ANRWatchDog
import app.log.Logger
import app.core.util.ProcessUtil
import app.util.VersionUtils
import java.util.HashMap

object PriraZo : CrashSession {

    /**
     * Run in this order at the end of initCrashHandler, after either setup path, even if that path
     * failed.
     */
    val initializers: Array<CrashInitializer> = arrayOf(
        NativeCrashInitializer(),
        StrictModeWatcher(),
        CrashInfoInitializer()
    )

    /**
     * Shared with CrashCallback, which iterates it while synchronised on the set.
     */
    val dataProviders = ArraySet<CrashDataProvider>(0)

    val isCrashReportingEnabled = true

    /**
     * Set by the first initCrashHandler call so later calls skip all setup.
     */
    @Volatile
    var initStarted = false

    @Volatile
    var crashFlag: Boolean = false

    /**
     * Rebuilt and logged on every read, e.g. commitHash abc123 and versionName 2.1.0 give
     * mini_wjdlglr_minimkt_abc123_2.1.0.
     */
    val engineVersion: String
        get() {
            Logger.info("PriraZo", "current cloud game code = wjdlglr_minimkt, commitHash = ${CGApp.getAppInfo().commitHash}")
            return "mini_wjdlglr_minimkt_${CGApp.getAppInfo().commitHash}_${CGApp.getAppInfo().versionName}"
        }

    /**
     * Probes for the SDK's Const class on every call; the returns inside the inline handlers leave
     * this function. Only ClassNotFoundException counts as absent; any other failure is logged and
     * yields false, as success does.
     */
    fun isSdkAbsent(): Boolean {
        return runCatching { Class.forName("com.netease.androidcrashhandler.Const") }
            .onFailure {
                Logger.logException("PriraZo", it)
                if (it is ClassNotFoundException) {
                    return true
                }
            }
            .onSuccess { return false }
            .isSuccess
    }

    val userIdKey = "uid"

    /**
     * Without the SDK the id goes into the reflective default post entity; with it, into the
     * current params if present, and SDK errors are dropped silently.
     */
    fun setUserId(userId: String) {
        if (isSdkAbsent()) {
            postParams(hashMapOf(userIdKey to userId))
        } else runCatching {
            NTCrashHunterKit.sharedKit().getmCurrentParamsInfo()?.putParam(userIdKey, userId)
        }
    }

    /**
     * Calls AndroidCrashHandler.getInstance().startCrashHandle(context) by reflection; any
     * failure, including a missing class or method, is only printed.
     */
    fun startNativeCrashHandle(context: Context) {
        try {
            val crashHandlerClass = Class.forName("com.netease.androidcrashhandler.AndroidCrashHandler")
            val getInstanceMethod = crashHandlerClass.getMethod("getInstance")
            val instance = getInstanceMethod.invoke(null)
            val startCrashHandleMethod = crashHandlerClass.getMethod("startCrashHandle", Context::class.java)
            startCrashHandleMethod.invoke(instance, context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val projectKey = "project"
    private val versionKey = "client_v"
    private val appKey = "YOUR_PROJECT_ID"
    private val appKeyKey = "appkey"
    private val appKeyValue = "YOUR_APP_KEY"
    private val engineKey = "engine_version"
    private val resVersionKey = "res_version"
    private val infoKey = "info"
    private val appBranch = "va-android-mobile-apk"

    /**
     * Errors inside either setup path are logged and stop that path, but the initializers still
     * run.
     */
    fun initCrashHandler(context: Context) {
        if (!initStarted) {
            initStarted = true
            if (isSdkAbsent()) {
                runCatching {
                    val version = engineVersion
                    // The version gets a suffix, e.g. mini_wjdlglr_minimkt_abc123_2.1.0(unknown);
                    // params are posted before the handler starts.
                    postParams(hashMapOf(projectKey to appKey, appKeyKey to appKeyValue, versionKey to "$version(unknown)"))
                    startNativeCrashHandle(context)
                }.onFailure {
                    Logger.logException("PriraZo", it)
                }
            } else {
                runCatching {
                    // Must precede every setParam and startHuntingCrash below; an exception
                    // anywhere in this block skips the remaining steps.
                    NTCrashHunterKit.sharedKit().init(context)
                    // First run only: the preference is flipped to true and the SDK param is set
                    // to "0"; on later runs the flag is already true and this is skipped.
                    if (!CGApp.getContext().getSharedPreferences("enhance_sp_privacy", Context.MODE_PRIVATE).getBoolean("protocol_state", false)) {
                        runCatching {
                            CGApp.getContext().getSharedPreferences("enhance_sp_privacy", Context.MODE_PRIVATE).edit().putBoolean("protocol_state", true).apply()
                            NTCrashHunterKit.sharedKit().setParam("procotol_state", "0")
                        }.onFailure {
                            Logger.logException("PriraZo", it)
                        }
                    }
                    Logger.info("PriraZo", "isLastTimeCrash:${NTCrashHunterKit.sharedKit().isLastTimeCrash}")
                    // Wrapped on its own so a failure here does not abort the parameter setup that
                    // follows.
                    runCatching {
                        Logger.info("PriraZo", "isLastTimeAnr:${NTCrashHunterKit.sharedKit().isLastTimeAnr}")
                    }.onFailure {
                        Logger.logException("PriraZo", it)
                    }
                    NTCrashHunterKit.sharedKit().setParam(projectKey, appKey)
                    NTCrashHunterKit.sharedKit().setParam(appKeyKey, appKeyValue)
                    // Holds the launch time with a zone offset until CrashCallback writes its JSON
                    // under the same "info" key.
                    NTCrashHunterKit.sharedKit().setParam(infoKey, CGApp.launchTime.toTimeStr("yyyy-MM-dd'T'HH:mm:ssZ"))
                    NTCrashHunterKit.sharedKit().setParam(engineKey, engineVersion)
                    context.applicationContext
                    NTCrashHunterKit.sharedKit().setParam(resVersionKey, VersionUtils.getResVersion().toString())
                    NTCrashHunterKit.sharedKit().setBranch(appBranch)
                    NTCrashHunterKit.sharedKit().setJavaCrashCallBack(CrashCallback)
                    NTCrashHunterKit.sharedKit().startHuntingCrash()
                    // Reached only after hunting has started, since any earlier exception in this
                    // block skips it.
                    checkAnrWatchDog()
                    Logger.info("PriraZo", "start monitor")
                }.onFailure {
                    Logger.logException("PriraZo", it)
                }
            }

            initializers.forEach {
                it.initialize(context, this)
            }
        }
    }

    /**
     * Reaches AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity() by
     * reflection and calls setParam(key, value) per entry; a failure is logged and the entries not
     * yet set are dropped.
     */
    fun postParams(map: HashMap<String, String>) {
        runCatching {
            val crashHandlerClass = Class.forName("com.netease.androidcrashhandler.AndroidCrashHandler")
            val getInstanceMethod = crashHandlerClass.getMethod("getInstance")
            val instance = getInstanceMethod.invoke(null)
            val getNetworkUtilsMethod = crashHandlerClass.getMethod("getNetworkUtils")
            val networkUtils = getNetworkUtilsMethod.invoke(instance)
            val getDefaultPostEntityMethod = networkUtils.javaClass.getMethod("getDefaultPostEntity")
            val defaultPostEntity = getDefaultPostEntityMethod.invoke(networkUtils)
            val setParamMethod = defaultPostEntity.javaClass.getMethod("setParam", String::class.java, String::class.java)
            map.forEach {
                setParamMethod.invoke(defaultPostEntity, it.key, it.value)
            }
        }.onFailure {
            Logger.logException("PriraZo", it)
        }
    }

    fun checkAnrWatchDog() {
        if (ProcessUtil.isUiProcess()) {
            //在主进程不杀死 ANRWatchDog 线程
            Logger.logValues("PriraZo", "ui process,keep ANRWatchDog", Process.myPid())
        } else {
            //非主进程 需要关掉 ANRWatchDog 线程
            listAllThreads().forEach {
                // Only ANRWatchDog threads are interrupted, one log line each; other threads from
                // listAllThreads are left alone.
                if (it is ANRWatchDog) {
                    it.interrupt()
                    Logger.logValues("PriraZo", "not ui process,stop ANRWatchDog", Process.myPid())
                }
            }
        }
    }
}
