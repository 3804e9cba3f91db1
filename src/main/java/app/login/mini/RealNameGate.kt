/*
 * Gates logins behind real-name verification with three flags. While unverified, user-center
 * logins are intercepted at most MAX_INTERCEPT_COUNT times. In-game logins either run at once or
 * are held in pendingAction while verification starts.
 */
package app.login.mini

import com.netease.android.cloudgame.enhance.analysis.ReportLevel
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import app.EnhanceSdk
import app.log.Logger2
import app.mpay.CloudMPayImpl
import app.mpay.api.CloudMPay

/**
 * 实名认证门控 — 拦截用户中心及游戏内发起的登录，
 * 未实名时通过 CloudMPayImpl.startRealNameVerify() 进入实名流程。
 */
class RealNameGate(val userCenterAction: Runnable) {

    var realNameChecked = false

    // 实名认证前暂存的登录动作
    var pendingAction: Runnable? = null

    var gamingLoginRequested = false

    /**
     * 是否拦截用户中心：未实名且未请求游戏内登录时，最多拦截 MAX_INTERCEPT_COUNT 次
     */
    internal fun shouldInterceptUserCenter(): Boolean {
        Logger2.debug("PluginLogin", "isInterceptUserCenter " + !this.realNameChecked + ' ' + !this.gamingLoginRequested + ' ' + this.interceptCount)
        // The count only advances when the first two checks pass, because && short-circuits. With
        // MAX_INTERCEPT_COUNT at 1, the first such call compares 0 < 1, returns true and raises
        // the count to 1; every later one returns false.
        return !realNameChecked && !gamingLoginRequested && interceptCount++ < MAX_INTERCEPT_COUNT
    }

    /**
     * 游戏内发起登录前要求实名认证；已实名则直接执行
     */
    internal fun requireRealNameLogin(action: Runnable) {
        Logger2.debug("PluginLogin", "requireRealNameBeforeGamingLogin " + realNameChecked)
        gamingLoginRequested = true
        if (realNameChecked) {
            action.run()
        } else {
            pendingAction = action
            (CloudMPay.get() as CloudMPayImpl).startRealNameVerify()
            (EnhanceSdk.getReporter() as ReporterImpl).reportWithLevel(ReportLevel.URGENT, "mini_real_name_dialog")
        }
    }

    var interceptCount = 0
    private val MAX_INTERCEPT_COUNT = 1

}
