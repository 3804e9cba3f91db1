/*
 * Forwards Android configuration changes into an optional MpayConfig as a screen orientation
 * value. Every other lifecycle hook it implements is empty, and onActivityResultDelegate returns
 * false for every result. When constructed with a null config, every call does nothing.
 */
package app.login.mini

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.netease.mpay.MpayConfig
import app.mini.MiniActivityDelegate

/**
 * 配置变更回调 — 当 Android 设备配置变更（如横竖屏切换）时，
 * 更新 mpayConfig 的屏幕方向。
 */
class ConfigCallbacks(private val mpayConfig: MpayConfig?) : MiniActivityDelegate {
    override fun onStartDelegate() {
    }

    override fun onPauseDelegate() {
    }

    override fun onResumeDelegate() {
    }

    override fun onActivityResultDelegate(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return false
    }

    override fun onDestroyDelegate() {
    }

    override fun onBackDelegate() {
    }

    override fun onSaveStateDelegate(outState: Bundle) {
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // 配置变更（如横竖屏切换）
        if (mpayConfig != null) {
            // Configuration.ORIENTATION_PORTRAIT is 1, so portrait sets 1, and any other
            // orientation (landscape or undefined) sets 3.
            mpayConfig.setScreenOrientation(if (newConfig.orientation == 1) 1 else 3)
        }
    }

    override fun onStopDelegate() {
    }

    override fun onCreateDelegate() {
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    }

    override fun onNewIntentDelegate(intent: Intent) {
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
    }
}
