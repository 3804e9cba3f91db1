/*
 * Holds a container view with left, center and right FrameLayout slots found by id. setCenterView
 * swaps the center content and setRightVisible toggles the right slot; a missing slot is skipped
 * without error.
 */
package app.ui.decoration

import android.view.View
import android.widget.FrameLayout
import com.netease.android.cloudgame.commonui.R

open class ThreeSectionActionBar(val container: View) {
    val tag = "LeftCenterRightActionBar"

    fun setCenterView(view: View, params: FrameLayout.LayoutParams) {
        val centerContainer = container.findViewById<FrameLayout>(R.id.actionbar_center_container)
        centerContainer?.run {
            removeAllViews()
            addView(view, params)
        }
    }

    fun setRightVisible(visible: Boolean) {
        val rightContainer = container.findViewById<FrameLayout>(R.id.actionbar_right_container)
        // INVISIBLE rather than GONE keeps the right slot's width in the layout.
        rightContainer?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }
}
