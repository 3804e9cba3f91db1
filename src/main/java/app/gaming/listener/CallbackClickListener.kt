/*
 * Adapts an ActionCallback to a click listener; the clicked view is ignored.
 */
package app.gaming.listener

import android.view.View
import app.util.ActionCallback

/** A click that runs the given action. */
class CallbackClickListener(private val callback: ActionCallback) : View.OnClickListener {
    override fun onClick(v: View?) = callback.call()
}
