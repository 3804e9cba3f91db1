/*
 * Tells its listener whether a check change came from the user. performClick and onTouchEvent
 * raise the tapping flag for the length of their super call. setChecked, which runs inside those
 * calls when the switch is tapped, passes the flag on, while calls made from code find it false.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.SwitchCompat

/**
 * A switch whose listener also learns whether the change came from a tap (fromUser) or from
 * setChecked in code.
 */
open class SwitchButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SwitchCompat(context, attrs) {
    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(button: SwitchButton, isChecked: Boolean, fromUser: Boolean)
    }

    private var checkedListener: OnCheckedChangeListener? = null
    private var tapping = false

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        checkedListener = listener
    }

    override fun performClick(): Boolean {
        // The old value is restored rather than cleared, so nested calls, such as a touch that
        // leads to performClick, keep the flag raised until the outermost call returns.
        val wasTapping = tapping
        tapping = true
        try {
            return super.performClick()
        } finally {
            tapping = wasTapping
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val wasTapping = tapping
        tapping = true
        try {
            return super.onTouchEvent(event)
        } finally {
            tapping = wasTapping
        }
    }

    override fun setChecked(checked: Boolean) {
        // Compared before super changes isChecked, so setting the value the switch already has
        // reports nothing.
        val changed = checked != isChecked
        super.setChecked(checked)
        // Null while the super constructor sets the initial state.
        if (changed) checkedListener?.onCheckedChanged(this, checked, tapping)
    }
}
