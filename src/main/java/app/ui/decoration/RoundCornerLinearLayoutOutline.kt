/*
 * Supplies the linear layout's outline as a rounded rectangle from its bounds and cornerRadius,
 * and leaves the outline untouched when bounds is null.
 */
package app.ui.decoration

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.netease.android.cloudgame.commonui.view.RoundCornerLinearLayout

/**
 * 圆角LinearLayout外观
 */
class RoundCornerLinearLayoutOutline(private val layout: RoundCornerLinearLayout) : ViewOutlineProvider() {

    override fun getOutline(view: View?, outline: Outline?) {
        layout.bounds?.let {
            outline?.setRoundRect(it, layout.cornerRadius)
        }
    }
}
