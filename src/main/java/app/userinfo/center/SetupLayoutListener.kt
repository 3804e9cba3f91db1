/*
 * Fits the setup screen's title bar and side padding to the current orientation once the layout
 * has been measured. The listener unregisters itself on its first global layout. It then compares
 * the configuration orientation with the value stored on the fragment. Only when they differ does
 * it record the new value and rewrite the title height and padding, the back icon's left padding
 * and the content's side padding.
 */
package app.userinfo.center

import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.timer.CutOutUtil
import common.util.DensityUtil

class SetupLayoutListener(
    val layout: ConstraintLayout,
    val fragment: UserInfoSetupFragment
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Removed first so the work runs for one layout pass only; the fragment registers a new
        // instance each time its view is created.
        layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val orientation = layout.context.resources.configuration.orientation
        if (fragment.orientation != orientation) {
            fragment.orientation = orientation
            // Portrait (1) gets 16dp of side padding, and any other orientation gets 57dp.
            val padding = if (orientation == 1) DensityUtil.dp(16) else DensityUtil.dp(57)
            val textView = fragment.userinfoSetupBinding.miniUserInfoSetupTopTitle
            val activityCutOutHeight = CutOutUtil.getActivityCutOutHeight(fragment.requireActivity())
            val layoutParams = textView.layoutParams as ViewGroup.LayoutParams
            // In portrait (1), the title grows by the cutout height only when the activity is
            // rotated; otherwise its height is DensityUtil.dp(40). Landscape uses DensityUtil.dp(32) with no top
            // padding.
            if (orientation == 1) {
                val height: Int
                if (CutOutUtil.isActivityRotated(fragment.requireActivity())) {
                    textView.setPadding(0, activityCutOutHeight, padding, 0)
                    height = DensityUtil.dp(40) + activityCutOutHeight
                } else {
                    textView.setPadding(0, 0, padding, 0)
                    height = DensityUtil.dp(40)
                }
                layoutParams.height = height
            } else {
                layoutParams.height = DensityUtil.dp(32)
                textView.setPadding(0, 0, padding, 0)
            }
            textView.layoutParams = layoutParams
            val imageView = fragment.userinfoSetupBinding.miniUserInfoSetupTopBack
            imageView.setPadding(padding, imageView.paddingTop, imageView.paddingEnd, imageView.paddingBottom)
            fragment.userinfoSetupBinding.miniUserInfoSetupContentLayout.setPadding(padding, 0, padding, 0)
        }
    }
}
