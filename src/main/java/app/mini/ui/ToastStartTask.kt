/*
 * Starts the toast view's animator each time this runnable runs.
 */
package app.mini.ui

import com.netease.android.cloudgame.mini.MiniTopToastView

class ToastStartTask(private val toastView: MiniTopToastView) : Runnable {
    override fun run() {
        toastView.animator.start()
    }
}
