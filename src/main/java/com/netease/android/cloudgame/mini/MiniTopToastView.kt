package com.netease.android.cloudgame.mini

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.dialog.CommonDialogConfig

/** The top toast banner over the home screen: shows a config's content; a click runs its listener. */
class MiniTopToastView(context: Context) : FrameLayout(context) {
    private val text = TextView(context)

    init {
        addView(text, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun show(config: CommonDialogConfig) {
        text.text = config.content
        text.setOnClickListener { v -> config.listener?.onClick(v) }
        visibility = VISIBLE
        if (config.timeoutMillis < Int.MAX_VALUE) postDelayed({ visibility = GONE }, config.timeoutMillis.toLong())
    }
}
