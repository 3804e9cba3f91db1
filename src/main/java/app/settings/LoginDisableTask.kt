/*
 * Reads the disable_login setting and tells the callback whether login is disabled for
 * wjdlglr_minimkt.
 */
package app.settings

import com.netease.android.cloudgame.config.CustomizeSettings

/**
 * disable_login 列表（逗号分隔）包含 wjdlglr_minimkt 时禁用登录，未配置时默认禁用
 */
class LoginDisableTask(val callback: MiniConfig2.LoginDisableCallback) : Runnable {
    override fun run() {
        val raw = CustomizeSettings.getString("disable_login", "guest")
        val arr: List<String> = raw?.split(",")
            ?: run {
                callback.onResult(true)
                return
            }
        callback.onResult(arr.contains("wjdlglr_minimkt"))
    }
}
