/*
 * A LinearLayout that acts as its own click listener. A clicked view whose tag is a MenuItem is
 * reported, with this view's context, to the listener from setOnMenuSelectedListener. Detaching
 * from the window clears the listener, so it must be set again after reattaching.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class ListMenu(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), View.OnClickListener {
    private var menuSelectedListener: OnMenuSelectedListener? = null

    interface OnMenuSelectedListener {
        fun onMenuSelected(context: Context, item: MenuItem)
    }

    class MenuItem

    override fun onClick(v: View?) {
        val item = v?.tag
        // Clicks on views whose tag is null or not a MenuItem are ignored.
        if (item is MenuItem) {
            menuSelectedListener?.onMenuSelected(context, item)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        setOnMenuSelectedListener(null)
    }

    fun setMenuList(menuList: List<MenuItem>) {
    }

    fun setOnMenuSelectedListener(listener: OnMenuSelectedListener?) {
        menuSelectedListener = listener
    }
}
