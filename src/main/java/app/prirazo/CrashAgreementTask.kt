/*
 * Runnable that, when crash reporting is on, passes the user agreement to the crash SDK, or starts
 * the native handler by reflection when the SDK class is missing, and always logs the flag.
 */
package app.prirazo

import android.content.Context
import app.log.Logger
import com.netease.androidcrashhandler.NTCrashHunterKit

class CrashAgreementTask(val context: Context) : Runnable {

    override fun run() {
        if (PriraZo.isCrashReportingEnabled) {
            if (PriraZo.isSdkAbsent()) {
                PriraZo.startNativeCrashHandle(context)
            } else {
                try {
                    NTCrashHunterKit.sharedKit().throughUserAgreement()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        Logger.logValues("PriraZo", "throughUserAgreement", PriraZo.isCrashReportingEnabled)
    }
}
