/*
 * Supplies the VConfig settings for this app: the foreground message comes from a string resource,
 * and an exception handler logs before delegating.
 */
package app.lanbetra.config

import android.os.Build
import app.log.Logger2
import com.netease.android.cloudgame.plugin.vacompat.R
import com.netease.android.cloudgame.utils.getStringRes
import com.netease.android.cloudgame.va.api.VConfig

class VApiConfig : VConfig("com.netease.lglr") {
    override fun getForegroundDrawableId(): Int {
        return super.getForegroundDrawableId()
    }

    override fun getForegroundMessage(): String {
        return getStringRes(R.string.config_foreground_message)
    }

    override fun handleUncaughtException(thread: Thread, ex: Throwable) {
        Logger2.e("VApi", ex, "handleUncaughtException")
        // When no default handler is installed, the exception is only logged here.
        val defaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()
        defaultHandler?.uncaughtException(thread, ex)
    }

    override fun getMaxSupportSDKVersion(): Int {
        // S_V2 is API level 32, the highest version this config reports as supported.
        return Build.VERSION_CODES.S_V2
    }

}
