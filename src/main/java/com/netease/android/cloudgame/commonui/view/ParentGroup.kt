/*
 * A ConstraintLayout Group subclass that adds only a context-and-attributes constructor.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.Group

class ParentGroup : Group {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

}
