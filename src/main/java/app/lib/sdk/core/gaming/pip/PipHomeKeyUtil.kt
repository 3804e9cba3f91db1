/*
 * Holds one shared receiver and a flag that callers set so it is registered only once.
 */
package app.lib.sdk.core.gaming.pip

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.log.Logger2

/** Home-key receiver (ACTION_CLOSE_SYSTEM_DIALOGS) registered once per process by HomeActivity; tells PipRegistry of the home key. */
object PipHomeKeyUtil {
    @JvmField var registered = false

    @JvmField val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger2.info("PipHomeKeyUtil", "reason ${intent.getStringExtra("reason")}")
            // The reason of every broadcast is logged, but only "homekey" reaches PipRegistry;
            // other reasons, or none, end here.
            if (intent.getStringExtra("reason") == "homekey") gaming.pip.PipRegistry.onHomeKeyPressed()
        }
    }
}
