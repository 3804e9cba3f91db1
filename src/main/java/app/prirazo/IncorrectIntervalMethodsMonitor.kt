/*
 * Implementers write only the MonitorConfig overload; the session overload forwards to it, and the
 * cast always holds since CrashSession extends MonitorConfig.
 */
package app.prirazo

import android.content.Context

/** A monitor of slow calls, started like the other crash initializers. */
interface IncorrectIntervalMethodsMonitor : CrashInitializer {
    fun initialize(context: Context, config: MonitorConfig)

    override fun initialize(context: Context, session: CrashSession) = initialize(context, session as MonitorConfig)
}
