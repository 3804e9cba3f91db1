/*
 * setCompoundDrawables draws a drawable at its existing bounds, so setIcon first sets them to the
 * intrinsic size. Passing null removes the left icon, and the resource overload resolves the id
 * with getDrawableRes and delegates.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatButton
import com.netease.android.cloudgame.utils.getDrawableRes

/** A button with an optional icon left of its text. */
open class IconButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {
    fun setIcon(icon: Drawable?) {
        icon?.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
        setCompoundDrawables(icon, null, null, null)
    }

    fun setIcon(@DrawableRes iconId: Int) = setIcon(iconId.getDrawableRes())
}
