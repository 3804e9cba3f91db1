/*
 * Keeps an on/off flag mirrored in the selected state. Clicks while enabled and setIsOn both go
 * through change, which ignores a value equal to the current one and otherwise updates the flag,
 * then the selection, then the listener.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An image that toggles on tap (selected = on); the listener hears taps and setIsOn changes. */
open class SwitchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    fun interface OnSwitchChangeListener {
        fun onSwitchChanged(view: SwitchImageView, fromUser: Boolean, isOn: Boolean)
    }

    /**
     * Assigning this field directly bypasses change, so neither the selection nor the listener is
     * updated.
     */
    @JvmField var isOn = false
    private var switchListener: OnSwitchChangeListener? = null

    init {
        setOnClickListener { if (isEnabled) change(!isOn, true) }
    }

    fun setOnSwitchChangeListener(listener: OnSwitchChangeListener?) {
        switchListener = listener
    }

    fun setIsOn(on: Boolean) = change(on, false)

    private fun change(on: Boolean, fromUser: Boolean) {
        if (on == isOn) return
        isOn = on
        isSelected = on
        switchListener?.onSwitchChanged(this, fromUser, on)
    }
}
