package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout

/** Playing over mobile data: go on (confirmListener) or stop (closeListener); the box asks not to remind again today. */
class GameMobileNetworkRemindDialog(activity: Activity) : LaunchMessageDialog(activity) {
    var remindCheckListener: ((Boolean) -> Unit)? = null
    var confirmListener: View.OnClickListener? = null
    var closeListener: View.OnClickListener? = null

    init {
        sureText = "继续游戏"
        cancelText = "取消"
        sureClick = View.OnClickListener { confirmListener?.onClick(it) }
        cancelClick = View.OnClickListener { closeListener?.onClick(it) }
    }

    override fun addExtraViews(root: LinearLayout) {
        root.addView(CheckBox(context).apply {
            text = "今日不再提醒"
            setOnCheckedChangeListener { _, checked -> remindCheckListener?.invoke(checked) }
        })
    }
}
