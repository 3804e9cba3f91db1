/*
 * A ConstraintLayout subclass declaring setIcon and setText entry points that take a Drawable and
 * a String.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class HorizontalIconTextView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    fun setIcon(drawable: Drawable) {
    }

    fun setText(text: String) {
    }
}
