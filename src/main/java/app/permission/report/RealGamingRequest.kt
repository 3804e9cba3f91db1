/*
 * HTTP request whose success and failure handlers only log the outcome under the reporter's tag.
 * Its headers come from the reporter.
 */
package app.permission.report

import app.log.Logger2
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.network.SimpleHttp

class RealGamingRequest(
    val reporter: ReporterImpl,
    url: String,
    method: String,
    requestBody: String?,
) : SimpleHttp.Request<String>(requestBody) {

    init {
        this.url = url
        body = requestBody
        failListener = object : SimpleHttp.FailListener {
            public override fun onFail(errorCode: Int, errMsg: String?) {
                Logger2.info(reporter.TAG, "realGaming mFail: $errorCode, $errMsg")
            }
        }
        successListener = object : SimpleHttp.SuccessListener<String?> {
            public override fun onSuccess(result: String?) {
                Logger2.info(reporter.TAG, "realGaming mWorkThreadSuccess: $result")
            }
        }
        // The headers are read once, when the request is built.
        headers = reporter.sigmaNetworkHeaders.value
    }
}
