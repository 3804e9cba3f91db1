/*
 * Typed HTTP request for restarting a game, whose result is a plain response.
 */
package app.gaming

import com.netease.android.cloudgame.network.SimpleHttp

class RestartGameRequest(reqUrl: String?) :
    SimpleHttp.TypedRequest<SimpleHttp.Response>(reqUrl)
