/*
 * Holds the single-method click listener that a dialog action implements, receiving the clicked
 * view.
 */
package app.ui.timer

import android.view.View

/** Actions of a top toast / dialog config. */
class DialogActions {
    interface Listener {
        fun onClick(view: View)
    }
}
