/*
 * Fills a launch message dialog from a queue status: the game name as title, either an error text
 * or the position and wait time, and one acknowledge button.
 */
package app.gaming.queue

import android.app.Activity
import com.netease.android.cloud.push.data.DataQueueStatus
import com.netease.android.cloudgame.gaming.view.dialog.LaunchMessageDialog

/** Where the player stands in the game's queue, or that joining it failed. */
class QueueStatusDialog(status: DataQueueStatus, activity: Activity) : LaunchMessageDialog(activity) {
    init {
        title = status.gameName
        content = if (status.queueError) "排队失败，请稍后重试" else "排队中：第 ${status.position} 位，预计等待 ${status.waitSeconds / 60} 分钟"
        sureText = "知道了"
    }
}
