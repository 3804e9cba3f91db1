/*
 * On the quit-account confirm click, it calls onCreate on the platform manager and refreshes the
 * user. It then runs LoginGate.loginIfNeeded with the given callback and reports the confirm
 * event.
 */
package app.mini.ui

import android.content.Context
import android.view.View
import app.core.ServiceLocator
import app.EnhanceSdk
import app.mini.BooleanCallback
import app.mini.MiniAccountManager
import app.mini.MiniPlatformManager
import com.netease.android.cloudgame.enhance.analysis.ReportLevel
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl

class QuitAccountClickListener(private val activity: Context, private val callback: BooleanCallback?) :
    View.OnClickListener {
    override fun onClick(v: View) {
        ServiceLocator.get(MiniPlatformManager::class.java).onCreate()
        ServiceLocator.get(MiniAccountManager::class.java).refreshUser()
        // This click does not reset LoginGate's hasPassedLogin flag.
        LoginGate.loginIfNeeded(activity, callback)
        (EnhanceSdk.getReporter() as ReporterImpl).reportWithLevel(ReportLevel.NORMAL, "mini_quit_account_confirm")
    }
}
