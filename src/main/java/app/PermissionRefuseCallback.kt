/*
 * Failure handler for the retry task: it detaches the event callback, then reports the request to
 * its result listener with its flags unchanged.
 */
package app

import app.util.BackgroundTask
import app.log.Logger2

class PermissionRefuseCallback(val request: PluginPermissionRequest) : BackgroundTask.TaskCallback {
    public override fun onResult(data: Any?) {
        request.requestListener = null
        request.callback?.onResult(request)
        Logger2.log(request.tag, "user refuse", request.permission)
    }
}
