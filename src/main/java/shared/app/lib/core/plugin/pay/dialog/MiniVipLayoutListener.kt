/*
 * Listens to one global layout: it first unregisters itself from the header's observer, then sets
 * the expire view's left margin to the anchor's right edge, and stops unchanged when the expire
 * view or margin params are absent.
 */
package shared.app.lib.core.plugin.pay.dialog

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.netease.android.cloudgame.plugin.pay.dialog.RechargeDialog

/**
 * One-shot: once the header is laid out, starts the "VIP valid until" text where the anchor (the
 * visible VIP flag, the VIP tag or the phone number) ends.
 */
class MiniVipLayoutListener(
    private val anchor: View,
    private val dialog: RechargeDialog
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        dialog.payRechargeHeader?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        val expire = dialog.miniFlagVipExpire ?: return
        val params = expire.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.leftMargin = anchor.right
        expire.layoutParams = params
    }
}
