/*
 * Shows the base protocol dialog when play is asked to start, and reports the result to the
 * caller's MiniStartCallback through CallbackAdapter. CallbackAdapter converts the dialog's reject
 * and accept events into the start callback's success and failure calls.
 */
package app.dialog2

import android.app.Activity
import app.mini.MiniPlayListener
import app.mini.MiniStartCallback
import app.base.BaseModule
import protocol.ui.ProtocolController

class ActivityDialog : BaseModule(), MiniPlayListener {

    override fun startPlay(activity: Activity, callback: MiniStartCallback) {
        ProtocolController(activity, CallbackAdapter(callback)).showBaseProtocol()
    }

    override fun isPlaying(): Boolean = true

    override fun onRelease() {

    }

    class CallbackAdapter(private val callback: MiniStartCallback) : ProtocolController.Listener {
        override fun onReject() {
            callback.onStartSuccess()
        }

        override fun onAccept() {
            callback.onStartFailed()
        }
    }
}
