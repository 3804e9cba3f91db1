/*
 * Builds a horizontal row in code from a text view and an arrow image placed after it, both
 * centred vertically. Callers set or read the text and show or hide the arrow.
 */
package com.netease.android.cloudgame.mini.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.android.cloudgame.mini.R

/** A user-center row: its text on the left and an arrow on the right. */
class LeftToRightView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val centerText = TextView(context)
    private val rightIcon = ImageView(context).apply { setImageResource(R.drawable.mini_icon_arrow_right) }

    init {
        gravity = Gravity.CENTER_VERTICAL
        // Width 0 with weight 1 lets the text take all the width the arrow leaves, so the arrow
        // stays at the right edge.
        addView(centerText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(rightIcon)
    }

    fun setCenterText(text: CharSequence) {
        centerText.text = text
    }

    fun getCenterText(): CharSequence = centerText.text

    fun setRightIconVisibility(visible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden arrow gives its width to the text.
        rightIcon.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
