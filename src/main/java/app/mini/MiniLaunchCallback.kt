/*
 * Launch contract started with an Activity and MiniActionCallback, then reporting progress,
 * readiness, errors and finish.
 */
package app.mini

import android.app.Activity

interface MiniLaunchCallback {
    fun launchWith(activity: Activity, callback: MiniActionCallback)
    fun onError(message: String)
    fun onFinish()
    fun onProgress(progress: String)
    fun onReady()
}
