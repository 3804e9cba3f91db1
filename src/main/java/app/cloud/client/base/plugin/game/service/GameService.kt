/*
 * Impl sends an asynchronous DELETE for the game code through SimpleHttp and maps its callbacks to
 * the optional lambdas; a null success or fail lambda means that outcome is ignored.
 */
package app.cloud.client.base.plugin.game.service

import com.netease.android.cloudgame.network.SimpleHttp

/** Stops the game the user plays on another device (DELETE /api/v2/users/@me/games-playing/{code}). */
interface GameService {
    fun stopGame(gameCode: String?, success: (() -> Unit)?, fail: ((Int, String?) -> Unit)?)

    class Impl : GameService {
        override fun stopGame(gameCode: String?, success: (() -> Unit)?, fail: ((Int, String?) -> Unit)?) {
            val request = object : SimpleHttp.DeleteRequest<SimpleHttp.Response>("/api/v2/users/@me/games-playing/$gameCode") {}
            request.successCallback = SimpleHttp.SuccessCallback { success?.invoke() }
            // The server's code and message pass through unchanged.
            request.failCallback = SimpleHttp.FailCallback { code, msg -> fail?.invoke(code, msg) }
            SimpleHttp.Request.enqueue(request)
        }
    }
}
