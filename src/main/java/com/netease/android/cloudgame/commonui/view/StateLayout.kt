/*
 * Switches a frame between state views keyed by State. Views and layout ids are registered first;
 * showState then finds or inflates the view for the asked state and sets visibility on every known
 * view, so only that one shows.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Shows one state view at a time (content, loading, empty, error). A state's view is attached by
 * hand or inflated from its layout the first time it shows; a hidden one is gone, or invisible
 * when [goneIfHide] is false.
 */
class StateLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    enum class State { CONTENT, LOADING, EMPTY, ERROR }

    var goneIfHide = true
    var currentState: State? = null
        private set
    private val views = HashMap<State, View>()
    private val layouts = HashMap<State, Int>()

    fun attachStateView(state: State, view: View) {
        views[state] = view
    }

    fun setLayoutResId(state: State, layoutId: Int) {
        layouts[state] = layoutId
    }

    /** Shows [state]; a text view with id message_tv in the state's view gets [text] when given. */
    fun showState(state: State, text: String?) {
        // An attached view wins over a layout id. An inflated view is added and cached, so each
        // layout inflates at most once. With neither registered, shown is null and every known
        // view gets hidden.
        val shown = views[state] ?: layouts[state]?.let {
            LayoutInflater.from(context).inflate(it, this, false).also { v -> addView(v); views[state] = v }
        }
        // Only views in the map are touched; children added to the frame any other way keep their
        // own visibility.
        for ((s, v) in views) {
            v.visibility = if (s == state) View.VISIBLE else if (goneIfHide) View.GONE else View.INVISIBLE
        }
        if (text != null) shown?.findViewById<TextView>(com.netease.android.cloudgame.commonui.R.id.message_tv)?.text = text
        currentState = state
    }
}
