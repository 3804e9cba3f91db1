/*
 * Fills the three action-bar slots with the default left, center and right layouts, clearing each
 * slot first. The center layout goes through setCenterView, and an ActionBarLayoutListener is
 * registered so the center margins are balanced once the first layout has measured the side
 * widths.
 */
package app.ui.decoration

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.netease.android.cloudgame.commonui.R

class NormalActionBar(container: View) : ThreeSectionActionBar(container) {

    init {
        var view = View.inflate(container.context, R.layout.normal_action_bar_left, null)
        container.findViewById<FrameLayout>(R.id.actionbar_left_container)?.run {
            removeAllViews()
            addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        }
        view = View.inflate(container.context, R.layout.normal_action_bar_center, null)
        setCenterView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        view = View.inflate(container.context, R.layout.normal_action_bar_right, null)
        container.findViewById<FrameLayout>(R.id.actionbar_right_container)?.run {
            removeAllViews()
            addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        }
        container.viewTreeObserver.addOnGlobalLayoutListener(ActionBarLayoutListener(this))
    }

    fun setTitle(title: CharSequence?) {
        // The title view must be in the inflated center layout, because the !! throws otherwise; a
        // null title shows empty text.
        val textView = container.findViewById<TextView>(R.id.actionbar_title)!!
        textView.text = title ?: ""
    }
}
