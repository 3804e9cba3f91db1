package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import android.view.View
import com.netease.android.cloudgame.gaming.net.MediaServerResponse

/** The network is too poor for the game: the latency and bandwidth measured, a tip and one action button. */
class GameBadNetworkDialog(
    activity: Activity,
    response: MediaServerResponse,
    pass: Boolean,
    mbps: Long,
    tip: String,
    buttonText: String,
    listener: View.OnClickListener?
) : LaunchMessageDialog(activity) {
    init {
        title = "网络状况较差"
        val latency = if (pass && response.latencyMs >= 0) "${response.latencyMs}ms" else "--"
        content = "延迟: $latency, 带宽: ${mbps}Mbps\n$tip"
        sureText = buttonText
        sureClick = listener
    }
}
