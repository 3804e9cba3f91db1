/*
 * Failure callback for the restart request that logs the error code and message, then forwards
 * them to an optional wrapped callback.
 */
package app.gaming

import app.log.Logger2
import com.netease.android.cloudgame.network.SimpleHttp

class RestartFailureCallback(private val failureCallback: SimpleHttp.FailureCallback?) : SimpleHttp.FailureCallback {
    override fun onFailure(code: Int, msg: String?) {
        Logger2.error("RestartGameUtil", "restart game failure, ${code}, $msg")
        failureCallback?.onFailure(code, msg)
    }
}
