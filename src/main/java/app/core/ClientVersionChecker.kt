/*
 * Checks HTTP response bodies for errcode 1812 and, when it is found, posts an UpgradeModule
 * event. handleResponse returns true only in that case. The prompt is deferred to the main thread,
 * where it is dropped unless the app is in the foreground and more than 30 seconds have passed
 * since the last prompt.
 */
package app.core

import app.event.EventBusHolder
import app.lifecycle.ActivityTracker
import app.log.Logger2
import app.mini.ui.UpgradeModule
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.network.SimpleHttp
import org.json.JSONObject

class ClientVersionChecker : SimpleHttp.ResponseHandler {
    private val logTag = "ClientVersionMonitor"

    /**
     * Read and written only inside the main-handler block. Its starting value of 0 lets the first
     * prompt through.
     */
    private var lastAlertTime = 0L
    private val alertIntervalMs = 30 * 1000L

    /**
     * Returns false for null, empty or non-JSON bodies, for bodies without an integer errcode
     * (getInt throws and the error is caught below), and for any other code.
     */
    override fun handleResponse(responseString: String?): Boolean {
        if (responseString.isNullOrEmpty()) {
            return false
        }

        try {
            val root = JSONObject(responseString)
            val errCode = root.getInt("errcode")

            if (errCode == 1812) {
                Logger2.warn(logTag, "$errCode, client version need upgrade!")

                CGApp.getMainHandler().post {
                    val isForeground = ActivityTracker.isForeground
                    val now = System.currentTimeMillis()
                    Logger2.info(logTag, "client check upgrade, foreground: $isForeground, alert interval: ${now - lastAlertTime}")
                    // Example: after a prompt at 10000 ms, a 1812 response at 35000 ms gives
                    // 25000, which is at most 30000, so it is skipped. One at 41000 ms passes.
                    if (!isForeground || now - lastAlertTime <= alertIntervalMs) {
                        return@post
                    }
                    Logger2.info(logTag, "do check upgrade")

                    lastAlertTime = now
                    EventBusHolder.mainBus.post(UpgradeModule())
                }

                // True is returned as soon as the block is posted, whether or not the prompt is
                // later shown.
                return true
            }
        } catch (e: Exception) {
            Logger2.error(logTag, e)
        }

        return false
    }
}
