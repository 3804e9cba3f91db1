/*
 * HTTP request that sets only the URL and a shared fail listener that ignores every error; the
 * body goes only to the superclass constructor.
 */
package app.permission.report

import com.netease.android.cloudgame.network.SimpleHttp

class SilentGamingRequest(url: String, method: String, requestBody: String?) :
    SimpleHttp.Request<SimpleHttp.Response>(requestBody) {

    object SilentFailListener : SimpleHttp.FailListener {
        public override fun onFail(errorCode: Int, errMsg: String?) {
        }
    }

    init {
        this.url = url
        failListener = SilentFailListener
    }
}
