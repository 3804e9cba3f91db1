package com.netease.android.cloudgame.commonui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface

/** Base of the app's dialogs: [dismissListener] hears the dismiss. */
open class BaseDialog(activity: Activity, theme: Int) : Dialog(activity, theme) {
    var dismissListener: DialogInterface.OnDismissListener? = null

    init {
        setOnDismissListener { dismissListener?.onDismiss(it) }
    }
}
