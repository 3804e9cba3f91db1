/*
 * Mirrors the Activity lifecycle and system callbacks so a host activity can forward each one to a
 * delegate. Only onActivityResultDelegate returns a value, a Boolean; the others return nothing.
 */
package app.mini

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

interface MiniActivityDelegate {
    fun onActivityResultDelegate(requestCode: Int, resultCode: Int, data: Intent?): Boolean
    fun onBackDelegate()
    fun onConfigurationChanged(newConfig: Configuration)
    fun onCreateDelegate()
    fun onDestroyDelegate()
    fun onNewIntentDelegate(intent: Intent)
    fun onPauseDelegate()
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
    fun onResumeDelegate()
    fun onSaveStateDelegate(outState: Bundle)
    fun onStartDelegate()
    fun onStopDelegate()
    fun onWindowFocusChanged(hasFocus: Boolean)
}
