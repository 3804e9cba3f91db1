/*
 * Impl queues a GET of the profile through SimpleHttp and hands the parsed response, or the
 * failure code and message, to the two lambdas. Unlike MiniAccountManagerImpl.fetchUserInfo, it
 * stores nothing and notifies no one else.
 */
package app.cloud.client.base.plugin.game.service

import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse

/** The signed-in user's info (/api/v2/users/@me). */
interface UserService {
    fun fetchUserInfo(success: (UserInfoResponse) -> Unit, fail: (Int, String?) -> Unit)

    class Impl : UserService {
        override fun fetchUserInfo(success: (UserInfoResponse) -> Unit, fail: (Int, String?) -> Unit) {
            val request = object : SimpleHttp.GetRequest<UserInfoResponse>("/api/v2/users/@me") {}
            request.successCallback = SimpleHttp.SuccessCallback { success(it) }
            request.failCallback = SimpleHttp.FailCallback { code, msg -> fail(code, msg) }
            SimpleHttp.Request.enqueue(request)
        }
    }
}
