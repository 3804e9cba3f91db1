/*
 * Turns a TopToast into an ordinary toast of its content text.
 */
package app.cloud.client.base.notice

import app.cloud.client.base.plugin.game.toast.TopToast
import com.netease.android.cloudgame.utils.asToast

/** Shows top toasts as plain toasts. */
class NoticeServiceImpl {
    fun show(toast: TopToast) {
        toast.content.asToast()
    }
}
