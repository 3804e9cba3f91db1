/*
 * Click listener that asks the game session to exit and then finish the given activity.
 */
package app.gaming

import android.app.Activity
import android.view.View

class ExitGameListener(private val runtimeManager: GameSession, private val activity: Activity) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        runtimeManager.exitGame(FinishActivityTask(activity))

    }
}
