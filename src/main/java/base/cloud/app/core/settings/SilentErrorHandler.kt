/*
 * Logs the code and message under a fixed tag with no group or key, then runs onFinish when it is
 * non-null, on every failure.
 */
package base.cloud.app.core.settings

import app.log.Logger2
import com.netease.android.cloudgame.network.SimpleHttp

/** Only logs a failure (and runs onFinish if one is given). */
class SilentErrorHandler(private val onFinish: Runnable?) : SimpleHttp.FailureCallback {
    override fun onFailure(code: Int, msg: String?) {
        Logger2.warn("CustomizeSettingsV2", "sync failed", code, msg)
        onFinish?.run()
    }
}
