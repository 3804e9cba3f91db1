/*
 * Failure handler whose mode selects the log message: 0 for the recharge query and 1 for the
 * config request. Both modes then run callback, which must be a Runnable.
 */
package com.netease.android.cloudgame.config

import app.log.Logger
import com.netease.android.cloudgame.network.SimpleHttp

class QueryFailure(private val mode: Int, private val callback: Any) : SimpleHttp.FailureCallback {
    override fun onFailure(code: Int, msg: String) {
        // Modes other than 0 and 1 throw instead of logging.
        when (mode) {
            0 -> {
                Logger.error("MiniConfig", "query recharges fail,code $code, errMsg $msg")
                (callback as Runnable).run()
            }
            1 -> {
                Logger.error("MiniConfig", "query fail,code $code, errMsg $msg")
                (callback as Runnable).run()
            }
            else -> throw NullPointerException()
        }
    }
}
