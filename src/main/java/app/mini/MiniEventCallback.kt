/*
 * Receives a BackgroundTask as an event through one callback.
 */
package app.mini

import app.util.BackgroundTask

interface MiniEventCallback {
    fun onEvent(event: BackgroundTask)
}
