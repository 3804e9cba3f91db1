/*
 * Single-toast banner: each show call first drops a pending fade start and stops a running fade,
 * so the newest config always replaces the one before it.
 */
package com.netease.android.cloudgame.mini

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout
import android.widget.TextView
import app.dialog.CommonDialogConfig
import app.mini.ui.ToastAnimationEndListener
import app.mini.ui.ToastStartTask

/**
 * The top toast banner over the home screen: shows a config's content; a click runs its listener and hides it.
 * A toast with a timeout fades out when its time is up (ToastStartTask) and is hidden when the fade
 * ends (ToastAnimationEndListener).
 */
class MiniTopToastView(context: Context) : FrameLayout(context) {
    private val text = TextView(context)
    private val startTask = ToastStartTask(this)
    val animator: ObjectAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).setDuration(300)

    init {
        addView(text, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        text.setTextColor(Color.WHITE)
        text.setBackgroundColor(0xE0203040.toInt())
        text.setPadding(24, 16, 24, 16)
        animator.addListener(ToastAnimationEndListener(this))
    }

    fun show(config: CommonDialogConfig) {
        removeCallbacks(startTask)
        animator.cancel()
        // Empty content hides the banner instead of showing a blank one.
        if (config.content.isEmpty()) return hideToast(this)
        text.text = config.content
        text.setOnClickListener { v -> config.listener?.onClick(v); hideToast(this) }
        // alpha is reset to 1 because an earlier fade may have left the view transparent.
        alpha = 1f
        visibility = VISIBLE
        // A timeout of Int.MAX_VALUE or more means no fade; for example timeoutMillis 3000 posts
        // startTask to run after 3000 ms.
        if (config.timeoutMillis < Int.MAX_VALUE) postDelayed(startTask, config.timeoutMillis.toLong())
    }

    companion object {
        fun hideToast(view: MiniTopToastView) {
            view.visibility = GONE
        }
    }
}
