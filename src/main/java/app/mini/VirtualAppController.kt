/*
 * Gates use of the VirtualAppService obtained through ServiceLocator. isVaSupported applies SDK,
 * failure-flag, device and configured-version checks. isVaAvailable adds the service's login state
 * to those checks, and isVaInstalled adds a per-package check on top. launchVa refuses early with
 * onResult(false, -1); otherwise it makes sure initVa has installed and attached the service once,
 * then launches.
 */
package app.mini

import android.os.Build
import android.text.TextUtils
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.config.CustomizeSettings
import com.netease.android.cloudgame.utils.DevicesUtils
import app.util.PackageUtils
import com.netease.android.cloudgame.utils.intOrZero
import app.settings.ConfigFlags
import app.core.ServiceLocator
import app.log.Logger2

// Mini-package: app.mini
object VirtualAppController {
    /**
     * Read outside the lock on initVa's fast path, so it is volatile, which makes the write done
     * under the lock visible to other threads.
     */
    @Volatile
    private var vaInitialized = false
    @Volatile
    @JvmField var vaReady = false

    @JvmStatic
    fun isVaAvailable(): Boolean {
        return if (isVaSupported()) ServiceLocator.getService(VirtualAppService::class.java).isLoggedIn() else false
    }

    @JvmStatic
    fun isVaInstalled(packageName: String): Boolean {
        return if (isVaAvailable()) ServiceLocator.getService(VirtualAppService::class.java).isInstalled(packageName) else false
    }

    @JvmStatic
    fun launchVa(packageName: String, callback: VirtualAppService.VirtualAppCallback?) {
        // On refusal the callback, if any, gets false with code -1, and neither initVa nor launch
        // runs.
        if (!isVaSupported() || ConfigFlags.isFlagSet("VLAUNCH_FAILED")) {
            callback?.onResult(false, -1)
            return
        }
        // Makes sure install and attach have run before the first launch.
        initVa()
        ServiceLocator.getService(VirtualAppService::class.java).launch(packageName, callback)
    }

    fun isVaSupported(): Boolean {
        // Any SDK level above 32 turns VA off, so API 33 and later return false.
        if (Build.VERSION.SDK_INT > 32) {
            return false
        }
        if (ConfigFlags.isFlagSet("VINSTALL_FAILED") || ConfigFlags.isFlagSet("VLAUNCH_FAILED")) {
            return false
        }
        if (!DevicesUtils.isVaCompatible()) {
            return false
        }
        // Stays null when the setting is empty or not a number; a parse failure is only logged and
        // the checks go on.
        var disableVersion: Int? = null
        val dsiableVaApp = CustomizeSettings.getString("disable_va_version_code", "aecfylnmiiaaaanj-g-g86##1")
        if (!TextUtils.isEmpty(dsiableVaApp)) {
            try {
                disableVersion = dsiableVaApp!!.toInt()
            } catch (e: NumberFormatException) {
                Logger2.error("CustomizeSettingsV2", e)
            }
        }

        val disablePkgList = CustomizeSettings.getString("disable_va_package_name", "aecfylnmiiaaaanj-g-g86##1")
        // Splits on both the ASCII comma and the full-width comma U+FF0C, so either separator
        // works in the configured list.
        val hasPkg = disablePkgList?.split(",", "\uff0c")
        // VA is turned off when this app's version is at or below the configured one and a listed package is installed
        var required = false
        if (disableVersion.intOrZero() > 0 && hasPkg != null && hasPkg.isNotEmpty()) {
            // For example, with a configured version of 120, a versionCode of 118 leads to the
            // package scan, while 121 skips it and leaves VA on.
            if (CGApp.getAppInfo().versionCode <= disableVersion.intOrZero()) {
                for (pkg in hasPkg) {
                    // The first installed package is enough, so the loop stops there.
                    if (PackageUtils.isInstalled(pkg)) {
                        required = true
                        break
                    }
                }
            }
        }
        // required means a blocking package was found, so support is its negation.
        return !required
    }

    fun initVa() {
        // Fast path without locking once initialization has been marked.
        if (vaInitialized) {
            return
        }
        synchronized(this) {
            // Checked again under the lock, so two threads that both pass the first check still
            // install only once.
            if (vaInitialized) {
                return
            }
            // Set before install and attach run, so if either throws, later calls still return
            // early and do not try again.
            vaInitialized = true
            val app = CGApp.getApplication()
            // install runs before attach, both with the same Application.
            ServiceLocator.getService(VirtualAppService::class.java).install(app)
            ServiceLocator.getService(VirtualAppService::class.java).attach(app)
        }
    }
}
