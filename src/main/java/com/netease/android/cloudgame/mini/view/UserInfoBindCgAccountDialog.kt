/*
 * A plain dialog whose whole content is one text view with the relate-account prompt; a tap
 * outside closes it.
 */
package com.netease.android.cloudgame.mini.view

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.netease.android.cloudgame.mini.R

/** Asks the user to relate a CG account; the bind itself happens elsewhere and posts BindSuccessEvent. */
class UserInfoBindCgAccountDialog(activity: Activity) : Dialog(activity) {
    init {
        setContentView(TextView(activity).apply { setText(R.string.mini_user_info_relate_cg_account) })
        setCanceledOnTouchOutside(true)
    }
}
