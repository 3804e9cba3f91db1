/*
 * Decides whether a login flow must run before the callback gets its result. checkAndLogin reports
 * true at once when the account is logged in and either the platform login implementation is
 * URS_H5 or startLogin has already finished in this process. In every other case it runs
 * MiniPlatformManager.init and forwards that result.
 */
package app.mini.ui

import android.content.Context
import app.core.ServiceLocator
import app.mini.BooleanCallback
import app.mini.MiniActivityListener
import app.mini.MiniPlatformManager
import app.push.PushSettings as AccountPrefUtil
import com.netease.android.cloudgame.plugin.export.interfaces.LoginImpl

/**
 * 登录入口
 */
object LoginGate : MiniActivityListener {

    override fun onTitleChanged(userId: String) {
        // do nothing
    }

    override fun onStarted() {
        // do nothing
    }

    override fun onStopped() {
        // do nothing
    }

    private var hasPassedLogin = false

    fun startLogin(activity: Context, callback: BooleanCallback?) {
        ServiceLocator.get(MiniPlatformManager::class.java)
            .init(activity, object : BooleanCallback {
                override fun onResult(ok: Boolean?) {
                    // Set on any result, including false or null, so later logged-in checks skip
                    // init.
                    hasPassedLogin = true
                    callback?.onResult(ok)
                }
            })
    }

    fun loginIfNeeded(activity: Context, callback: BooleanCallback?) {
        checkAndLogin(activity, callback)
    }

    fun checkAndLogin(activity: Context, callback: BooleanCallback?) {
        if (AccountPrefUtil.getInstance().isLoggedIn()) {
            if (ServiceLocator.get(MiniPlatformManager::class.java)
                    .getLoginImpl() == LoginImpl.URS_H5 || hasPassedLogin
            ) {
                callback?.onResult(true)
                return
            }
        }
        startLogin(activity, callback)
    }
}
