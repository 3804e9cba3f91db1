/*
 * Two game-session helpers: one scans the activity's fragments for a MobileGamingFragment,
 * returning false for a non-FragmentActivity, and one opens the mini pay dialog.
 */
package app.lib.sdk.core.gaming.touch

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.mobile.MobileGamingFragment
import app.mini.MiniDialogHandler

/** True while the activity hosts a running game fragment. */
fun isInGameSession(activity: Activity): Boolean =
    (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.any { it is MobileGamingFragment } == true

/** Opens the recharge dialog of the mini platform; payType 1 selects its VIP tab (0 play time, -1 any). */
fun MiniDialogHandler.showPayDialog(activity: Activity, payType: Int) {
    // Only payType is forwarded; the other three arguments are null.
    showDialog(activity, null, null, null, payType)
}
