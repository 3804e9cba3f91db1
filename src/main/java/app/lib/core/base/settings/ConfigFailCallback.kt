/*
 * Ignores the failure code and message; a null onFinish makes the failure a no-op.
 */
package app.lib.core.base.settings

import com.netease.android.cloudgame.network.SimpleHttp

/** A failed config sync still runs [onFinish], so what waits on it goes on with stored values. */
class ConfigFailCallback(private val onFinish: Runnable?) : SimpleHttp.FailCallback {
    override fun onFail(code: Int, msg: String?) {
        onFinish?.run()
    }
}
