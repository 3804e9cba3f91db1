/*
 * Setup step that PriraZo.initCrashHandler calls with the context and itself as the session.
 */
package app.prirazo

import android.content.Context

interface CrashInitializer {
    fun initialize(context: Context, session: CrashSession)
}
