package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import com.netease.android.cloudgame.gaming.data.GameInfo

/** A game played with coins only: the result is true when the player goes on, false when not. */
class GameOnlyCoinDialog(activity: Activity, gameInfo: GameInfo, onResult: (Boolean) -> Unit) : LaunchMessageDialog(activity) {
    init {
        content = "${gameInfo.gameName ?: ""} 需消耗云币游玩"
        sureText = "继续"
        cancelText = "取消"
        sureClick = android.view.View.OnClickListener { onResult(true) }
        cancelClick = android.view.View.OnClickListener { onResult(false) }
    }
}
