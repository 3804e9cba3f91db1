/*
 * Implements MiniGameController on top of the app's launcher, GameService and SimpleHttp.
 * shareGame and showGame launch a game and remember its code in lastGameCode, exitGame stops that
 * game through GameService, and resetGame forgets it. The remaining methods are one-call bridges
 * for login, screen size and HTTP requests.
 */
package app.mini

import android.app.Activity
import android.graphics.Point
import app.cloud.client.base.plugin.game.service.GameService
import app.core.ServiceLocator
import app.data.MiniInfo
import app.mini.ui.LoginGate
import app.mini.ui.PlayReportCallback
import app.settings.MiniConfig2
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher
import com.netease.android.cloudgame.network.SimpleHttp

/** The home panel's game: log in, then hand the game over to the launcher. */
class MiniGameControllerImpl : MiniGameController {
    /**
     * Null until a game is launched and again after resetGame; exitGame passes it on as it is.
     */
    private var lastGameCode: String? = null

    override fun shareGame(activity: Activity, id: String, title: String, route: String) {
        // The launcher instance must be a GameLauncher.DefaultLauncher for the cast on the next
        // line to hold.
        lastGameCode = id
        (GameLauncher.instance as GameLauncher.DefaultLauncher).launch(activity, id)
    }

    /** Logs in when needed, then starts the game (PlayReportCallback). */
    override fun openGame(activity: Activity, id: String, content: String) {
        LoginGate.loginIfNeeded(activity, PlayReportCallback(activity))
    }

    /**
     * type is passed as the title, and the route is empty.
     */
    override fun showGame(activity: Activity, id: String, type: String, config: MiniConfig2) = shareGame(activity, id, type, "")

    override fun exitGame() {
        ServiceLocator.get(GameService::class.java).stopGame(lastGameCode, null, null)
    }

    override fun resetGame() {
        lastGameCode = null
    }

    /** The games the player is playing (GET /api/v2/users/@me/games-playing). */
    override fun fetchGameList(callback: SimpleHttp.SuccessCallback<List<MiniInfo>>) {
        val request = object : SimpleHttp.GetRequest<List<MiniInfo>>("/api/v2/users/@me/games-playing") {}
        request.successCallback = callback
        SimpleHttp.Request.enqueue(request)
    }

    /**
     * Pixel size from the app's display metrics: 1080 by 2340 gives Point(1080, 2340).
     */
    override fun getScreenSize(): Point = CGApp.getAppResources().displayMetrics.let { Point(it.widthPixels, it.heightPixels) }

    override fun postRequest(url: String, callback: SimpleHttp.SuccessCallback<SimpleHttp.Response>, error: SimpleHttp.FailureCallback) {
        // Both callbacks are attached before the request is queued.
        val request = SimpleHttp.PostRequest<SimpleHttp.Response>(url)
        request.successCallback = callback
        request.failCallback = error
        SimpleHttp.get().enqueue(request)
    }
}
