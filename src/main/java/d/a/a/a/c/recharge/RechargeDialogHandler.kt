/*
 * Opens a RechargeDialog either for a recharge order or for a gaming-time prompt; onReset has
 * nothing to clear.
 */
package d.a.a.a.c.recharge

import android.app.Activity
import com.netease.android.cloudgame.plugin.pay.dialog.RechargeDialog
import app.base.BaseModule
import app.mini.MiniDialogHandler
import app.util.ActionCallback

class RechargeDialogHandler : BaseModule(), MiniDialogHandler {
    override fun onReset() {
    }

    override fun showDialog(
        activity: Activity,
        orderId: String?,
        confirmCallback: ActionCallback?,
        cancelCallback: ActionCallback?,
        amount: Int?
    ) {
        // A null confirm callback is replaced with a no-op, while a null cancel callback is passed
        // through unchanged.
        RechargeDialog(activity, amount, orderId, confirmCallback ?: ActionCallback { }, cancelCallback).show()
    }

    override fun showGamingTime(activity: Activity, source: String, done: ActionCallback) {
        // Passes source in the order-id position, with no amount and no cancel callback.
        RechargeDialog(activity, null, source, done, null).show()
    }

}
