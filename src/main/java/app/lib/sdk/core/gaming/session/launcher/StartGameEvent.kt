/*
 * Carries the game intent; handled starts false and changes only if a receiver sets it.
 */
package app.lib.sdk.core.gaming.session.launcher

import android.content.Intent

/** Posted before a game screen is started; a host that opens it in-process sets handled. */
class StartGameEvent(@JvmField val mIntent: Intent) {
    @JvmField var handled = false
}
