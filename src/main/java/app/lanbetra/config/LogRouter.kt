/*
 * Forwards log messages to Logger2, choosing its method from the numeric level. The five standard
 * priorities from VERBOSE to ERROR each map to the Logger2 call of the same name.
 */
package app.lanbetra.config

import android.util.Log as AndroidLog
import app.log.Logger2
import com.netease.android.cloudgame.va.api.Log

class LogRouter: Log.OnLog {

    override fun log(level: Int, tag: String, msg: String) {
        // level 使用 android.util.Log 的优先级数值
        when (level) {
            AndroidLog.VERBOSE -> {
                Logger2.v(tag, msg)
            }
            AndroidLog.DEBUG -> {
                Logger2.d(tag, msg)
            }
            AndroidLog.INFO -> {
                Logger2.i(tag, msg)
            }
            AndroidLog.WARN -> {
                Logger2.w(tag, msg)
            }
            // Any other level, such as ASSERT (7), matches no branch and is silently dropped.
            AndroidLog.ERROR -> {
                Logger2.e(tag, msg)
            }
            else -> {

            }
        }
    }
}
