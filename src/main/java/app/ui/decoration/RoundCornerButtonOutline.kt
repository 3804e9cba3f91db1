/*
 * Supplies the button's outline as a rounded rectangle from its bounds and cornerRadius, and
 * leaves the outline unchanged when bounds is null.
 */
package app.ui.decoration

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.netease.android.cloudgame.commonui.view.RoundCornerButton

/**
 * 圆角button外观
 */
class RoundCornerButtonOutline(private val button: RoundCornerButton) : ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
        button.bounds?.let {
            outline?.setRoundRect(it, button.cornerRadius)
        }
    }
}
