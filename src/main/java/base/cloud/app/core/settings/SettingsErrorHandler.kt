/*
 * Wraps an optional failure callback: each failure is logged with its group and key, then passed
 * on with the same code and message; with a null next it is only logged.
 */
package base.cloud.app.core.settings

import app.log.Logger2
import com.netease.android.cloudgame.network.SimpleHttp

/** Logs a failed setting fetch and hands it on to the caller's callback, if any. */
class SettingsErrorHandler(private val next: SimpleHttp.FailureCallback?, private val group: String, private val key: String) :
    SimpleHttp.FailureCallback {
    override fun onFailure(code: Int, msg: String?) {
        Logger2.warn("CustomizeSettingsV2", "sync $group/$key failed", code, msg)
        next?.onFailure(code, msg)
    }
}
