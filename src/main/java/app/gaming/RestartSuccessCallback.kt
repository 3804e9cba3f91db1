/*
 * Success callback for the restart request that logs the success, forwards it to an optional
 * wrapped callback, and then records the restart time used for throttling.
 */
package app.gaming

import app.log.Logger2
import com.netease.android.cloudgame.network.SimpleHttp

class RestartSuccessCallback<T>(private val successCallback: SimpleHttp.SuccessCallback<SimpleHttp.Response>?) :
    SimpleHttp.SuccessCallback<SimpleHttp.Response> {
    override fun onSuccess(response: SimpleHttp.Response) {
        Logger2.info("RestartGameUtil", "restart game success")
        successCallback?.onSuccess(response)
        RestartGameUtil.lastRestartTime = System.currentTimeMillis()
    }
}
