/*
 * Configures auto-sizing once, at construction, from the text size the attributes gave.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text view whose text shrinks to fit its width (uniform auto-size down to 8sp). */
class AutoFontTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    init {
        // The upper bound is that size in sp, at least 9: 42 px at scaledDensity 3 gives 14, so
        // sizes range from 8 to 14 in 1sp steps.
        setAutoSizeTextTypeUniformWithConfiguration(8, maxOf(9, (textSize / resources.displayMetrics.scaledDensity).toInt()), 1, android.util.TypedValue.COMPLEX_UNIT_SP)
    }
}
