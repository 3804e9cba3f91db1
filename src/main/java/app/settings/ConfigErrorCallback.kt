/*
 * Failure hook for config queries that logs the error code and message under the
 * CustomizeSettingsConfig tag.
 */
package app.settings

import app.log.Logger
import com.netease.android.cloudgame.network.SimpleHttp

object ConfigErrorCallback : SimpleHttp.FailureCallback {
    override fun onFailure(code: Int, errMsg: String) {
        Logger.error("CustomizeSettingsConfig", "query fail,code $code, errMsg $errMsg")
    }
}
