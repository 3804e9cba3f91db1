/*
 * Runs the given callback on any HTTP failure, ignoring code and message.
 */
package app.mini.ui

import com.netease.android.cloudgame.network.SimpleHttp

class DownloadErrorCallback(val callback: () -> Unit) : SimpleHttp.FailureListener {
    override fun onFailure(code: Int, message: String?) {
        callback()
    }
}
