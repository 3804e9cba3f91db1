/*
 * Turns an activity status response into a callback result, remembering each seen code in a stored
 * queue of at most ten.
 */
package app.settings

import app.push.model.ActivityStatusResult
import com.netease.android.cloudgame.network.SimpleHttp

class ActivityStatusHandler<T>(val callback: IndependentConfig.ActivityStatusCallback) : SimpleHttp.ResultCallback<Any?> {

    override fun onResult(data: Any?) {
        val result = data as ActivityStatusResult
        val activitySection = result.code
        // No code: reports false with empty strings. Otherwise isNew is true only the first time a
        // code enters the queue.
        if (activitySection == null) {
            callback.onResult(false, false, "", "", "")
            return
        }
        val isNew = IndependentConfig.insertIntoQueue(activitySection, "menu_ball_activity_array", 10).not()
        callback.onResult(true, isNew, result.section, activitySection, result.url)
    }

}
