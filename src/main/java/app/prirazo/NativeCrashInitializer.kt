/*
 * Kept in the initializer list only for its start-up log line; it installs nothing itself.
 */
package app.prirazo

import android.content.Context
import app.log.Logger

/** Native crash capture: started by the crash SDK itself; only logged here. */
class NativeCrashInitializer : CrashInitializer {
    override fun initialize(context: Context, session: CrashSession) {
        Logger.info("PriraZo", "native crash handler ready")
    }
}
