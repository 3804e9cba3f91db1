/*
 * Keeps the view's clip outline in step with its size and radius: the provider is set once at
 * construction, and each size change or new radius invalidates the outline so it is built again.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.ui.decoration.RoundCornerImageViewOutline

/** An image view clipped to rounded corners ([cornerRadius] px, 8dp by default) by [RoundCornerImageViewOutline]. */
class RoundCornerImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    /**
     * In pixels, so 8dp is 24 px on a density-3 screen.
     */
    var cornerRadius: Float = 8 * resources.displayMetrics.density
        set(value) { field = value; invalidateOutline() }

    /** The view's own bounds once it has a size; the outline is unset before. */
    var bounds: Rect? = null

    init {
        outlineProvider = RoundCornerImageViewOutline(this)
        clipToOutline = true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Stored before invalidateOutline so the outline built next can read the new size.
        bounds = Rect(0, 0, w, h)
        invalidateOutline()
    }
}
