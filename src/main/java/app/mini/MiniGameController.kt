/*
 * Game module contract. It fetches game lists and posts requests with results delivered through
 * SimpleHttp callbacks. It opens, shows and shares games against an Activity, reports the screen
 * size as a Point, and exits or resets the game.
 */
package app.mini

import android.app.Activity
import android.graphics.Point
import com.netease.android.cloudgame.network.SimpleHttp
import app.plugin.PluginModule
import app.settings.MiniConfig2
import app.data.MiniInfo

interface MiniGameController : PluginModule {
    fun exitGame()
    fun fetchGameList(callback: SimpleHttp.SuccessCallback<List<MiniInfo>>)
    fun getScreenSize(): Point
    fun openGame(activity: Activity, id: String, content: String)
    fun showGame(activity: Activity, id: String, type: String, config: MiniConfig2)
    fun postRequest(url: String, callback: SimpleHttp.SuccessCallback<SimpleHttp.Response>, error: SimpleHttp.FailureCallback)
    fun shareGame(activity: Activity, id: String, title: String, route: String)
    fun resetGame()
}
