/*
 * Supplies the image view's outline as a rounded rectangle from its bounds and cornerRadius, and
 * leaves the outline untouched when bounds is null.
 */
package app.ui.decoration

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView

/**
 * 圆角View的外观提供者
 */
class RoundCornerImageViewOutline(private val imageView: RoundCornerImageView) :
    ViewOutlineProvider() {

    override fun getOutline(view: View?, outline: Outline?) {
        imageView.bounds?.let {
            outline?.setRoundRect(it, imageView.cornerRadius)
        }
    }
}
