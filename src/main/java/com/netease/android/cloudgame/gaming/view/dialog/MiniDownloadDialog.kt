/*
 * Sets the launch-message dialog's body and confirm-button text once, at construction, and reuses
 * everything else from LaunchMessageDialog.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity

/** Where paying is not supported here: tells the player to get more time in the full client. */
class MiniDownloadDialog(activity: Activity) : LaunchMessageDialog(activity) {
    init {
        content = "请下载完整版客户端获取更多时长"
        sureText = "知道了"
    }
}
