/*
 * Click listener that fetches the mini dialog handler from the service locator and shows its
 * dialog on the given activity.
 */
package app.gaming

import android.app.Activity
import android.view.View
import app.core.ServiceLocator
import app.mini.MiniDialogHandler

class OpenPageClickListener(private val activity: Activity) : View.OnClickListener {

    override fun onClick(v: View?) {
        ServiceLocator.get(MiniDialogHandler::class.java).showDialog(activity, null, null,null, -1)
    }
}
