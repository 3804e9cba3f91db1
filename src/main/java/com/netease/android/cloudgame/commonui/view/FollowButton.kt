/*
 * An OldSwitchButton driven by setUserRel, which sets the on state and the label resource together
 * from one relationship code, so a single call keeps both in step.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import com.netease.android.cloudgame.commonui.R

class FollowButton(context: Context, attrs: AttributeSet?) : OldSwitchButton(context, attrs) {

    private var userRel: Int = 0

    // 1: followed, 3: followed each other, anything else: not followed
    fun setUserRel(rel: Int) {
        userRel = rel
        setIsOn(userRel == 1 || userRel == 3)
        setText(when (userRel) {
            1 -> R.string.common_followed
            3 -> R.string.common_followed_each
            else -> R.string.common_follow
        })
    }
}
