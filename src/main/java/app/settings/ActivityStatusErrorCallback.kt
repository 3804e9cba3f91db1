/*
 * Failure hook for the activity status request; logs one fixed error line under the
 * IndependentConfig tag.
 */
package app.settings

import app.log.Logger
import com.netease.android.cloudgame.network.SimpleHttp

object ActivityStatusErrorCallback : SimpleHttp.FailureCallback {
    override fun onFailure(code: Int, errMsg: String) {
        Logger.error("IndependentConfig", "syncActivityStatusWithGameCode fail")
    }

}
