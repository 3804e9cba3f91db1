/*
 * Balances the three-section action bar once, after its first layout. It compares the measured
 * widths of the left and right containers and adds the difference as extra margin on the narrower
 * side of the center container. Because the listener removes itself, later layouts leave the
 * margins alone.
 */
package app.ui.decoration

import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.log.Logger2
import com.netease.android.cloudgame.commonui.R

class ActionBarLayoutListener(val actionBar: ThreeSectionActionBar) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // 根据左右两侧的宽度差调整中间区域的边距
        actionBar.container.viewTreeObserver.removeOnGlobalLayoutListener(this)
        // Both side containers must exist in the container, because the !! throws otherwise.
        val left = actionBar.container.findViewById<FrameLayout>(R.id.actionbar_left_container)!!.width
        val right = actionBar.container.findViewById<FrameLayout>(R.id.actionbar_right_container)!!.width
        val center = actionBar.container.findViewById<FrameLayout>(R.id.actionbar_center_container)
        Logger2.info(actionBar.tag, "$left, $right")
        if (left > right) {
            val lp = center.layoutParams as ConstraintLayout.LayoutParams
            // Example: with left 120 and right 40, the center's right margin grows by 80; equal
            // widths change nothing.
            lp.rightMargin += left - right
            center.layoutParams = lp
        } else if (right > left) {
            val lp = center.layoutParams as ConstraintLayout.LayoutParams
            lp.leftMargin += right - left
            center.layoutParams = lp
        }
    }
}
