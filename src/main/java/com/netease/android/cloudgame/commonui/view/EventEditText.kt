/*
 * An AppCompatEditText whose onSelectionChanged override hands each selection change to the
 * superclass unchanged.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class EventEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
    }
}
