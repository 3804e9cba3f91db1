/*
 * A button with two text and background pairs. setIsOn applies the pair for the chosen state, so
 * values given to the setters appear only on the next setIsOn call. The resource-id overloads
 * resolve the drawable or string at the moment they are called.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatButton
import com.netease.android.cloudgame.utils.getDrawableRes
import com.netease.android.cloudgame.utils.getStringRes

open class OldSwitchButton: AppCompatButton {
    private var onText: String? = null
    private var offText: String? = null
    private var onBg: Drawable? = null
    private var offBg: Drawable? = null

    /**
     * Starts true, but nothing is applied to the button until setIsOn runs; the constructor sets
     * neither text nor background.
     */
    private var isOn: Boolean = true

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setIsOn(isOn: Boolean) {
        this.isOn = isOn
        // If the pair for this state was never set, the background and text become null and the
        // button shows neither.
        background = if (isOn) {
            onBg
        } else {
            offBg
        }
        text = if (isOn) {
            onText
        } else {
            offText
        }
        val textColor = if (isOn) {
            -0x1000000
        } else {
            -0x1000000
        }
        setTextColor(textColor)
    }

    fun setOffBg(drawable: Drawable) {
        offBg = drawable
    }

    fun setOffBg(@DrawableRes bgId: Int) {
        offBg = bgId.getDrawableRes()
    }

    fun setOffText(text: String) {
        this.offText = text
    }

    fun setOffText(@StringRes text: Int) {
        offText = text.getStringRes()
    }

    fun setOnBg(drawable: Drawable) {
        onBg = drawable
    }

    fun setOnBg(@DrawableRes bgId: Int) {
        onBg = bgId.getDrawableRes()
    }

    fun setOnText(text: String) {
        this.onText = text
    }

    fun setOnText(@StringRes text: Int) {
        onText = text.getStringRes()
    }

    fun setAutoSwitch(on: Boolean) {
        // noop
    }

    interface OnSwitchChangeListener

    fun setOnSwitchChangeListener(listener: OnSwitchChangeListener?) {
        // noop
    }
}
