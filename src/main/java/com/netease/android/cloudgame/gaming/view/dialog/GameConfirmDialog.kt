package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import com.netease.android.cloudgame.gaming.data.GameInfo

/** Asks before a game with limited trial time starts; confirming runs onConfirm. */
class GameConfirmDialog(activity: Activity, gameInfo: GameInfo, onConfirm: () -> Unit) : LaunchMessageDialog(activity) {
    init {
        content = "${gameInfo.gameName ?: ""} 体验时长有限，是否开始游戏？"
        sureText = "开始游戏"
        cancelText = "取消"
        sureClick = android.view.View.OnClickListener { onConfirm() }
    }
}
