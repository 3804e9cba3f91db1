/*
 * Task step that detaches the event callback, counts one more attempt, asks for the permission now
 * and passes the request on as its output.
 */
package app

import android.app.Activity
import app.util.BackgroundTask

class PermissionRetryCallback(val request: PluginPermissionRequest, val permission: String?, val activity: Activity?) : BackgroundTask.TaskStep {
    public override fun execute(data: Any?): Any? {
        request.requestListener = null
        request.retryCount++
        request.requestPermissionNow(permission, activity)
        return request
    }
}
