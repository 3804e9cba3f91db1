/*
 * Each show call replaces the single state view: the previous one is removed, the content children
 * are hidden or shown, and the new view is attached over them and wired to retry. The state views
 * are assigned from outside, and a state view left null makes its show call show the content
 * instead.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.netease.android.cloudgame.commonui.R

/**
 * Shows its own children (the content) or one of the loading, empty and error views on top of
 * them. The retry text of the empty and error views calls onRetryListener.
 */
class LoaderLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    interface OnRetryListener {
        fun onRetry()
    }

    var onRetryListener: OnRetryListener? = null
    var loadingView: View? = null
    var emptyView: View? = null
    var errorView: View? = null
    private var stateView: View? = null

    fun showLoading() = show(loadingView)
    fun showEmpty() = show(emptyView)
    fun showError() = show(errorView)
    fun showContent() = show(null)

    private fun show(view: View?) {
        stateView?.let { removeView(it) }
        stateView = view
        // INVISIBLE rather than GONE keeps the content measured and in place. The loop runs before
        // the new view is added, so it touches only the children already present.
        for (i in 0 until childCount) getChildAt(i).visibility = if (view == null) View.VISIBLE else View.INVISIBLE
        if (view != null) {
            (view.parent as? FrameLayout)?.removeView(view)
            addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            // The listener is looked up at click time, so a listener set after showing still gets
            // the retry. LoadingView is not a StateView and gets no retry.
            if (view is StateView) view.retry.setOnClickListener { onRetryListener?.onRetry() }
        }
    }

    open class StateView(context: Context, desc: Int) : LinearLayout(context) {
        val desc = TextView(context).apply { setText(desc) }
        val retry = TextView(context).apply { setText(R.string.common_retry) }

        init {
            orientation = VERTICAL
            gravity = Gravity.CENTER
            addView(this.desc)
            addView(retry)
        }

        fun setDescText(text: CharSequence) {
            desc.text = text
        }

        fun setRetryVisibility(visibility: Int) {
            retry.visibility = visibility
        }
    }

    class LoadingView(context: Context) : FrameLayout(context) {
        init {
            addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }

    class EmptyView(context: Context) : StateView(context, R.string.common_empty)

    class ErrorView(context: Context) : StateView(context, R.string.common_load_failed)
}
