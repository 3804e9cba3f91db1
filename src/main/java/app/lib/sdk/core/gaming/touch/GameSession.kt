package app.lib.sdk.core.gaming.touch

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.mobile.MobileGamingFragment
import app.log.Logger2
import app.mini.MiniDialogHandler

/** True while the activity hosts a running game fragment. */
fun isInGameSession(activity: Activity): Boolean =
    (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.any { it is MobileGamingFragment } == true

/** Opens the pay dialog of the mini platform (payType 0, 1, or -1 for any). */
fun MiniDialogHandler.showPayDialog(activity: Activity, payType: Int) {
    Logger2.warn("MiniDialogHandler", "pay dialog not available", activity, payType)
}
