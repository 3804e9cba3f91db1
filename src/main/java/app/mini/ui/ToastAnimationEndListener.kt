/*
 * Hides the given top toast when its animation ends; onAnimationEnd also fires after a cancel.
 */
package app.mini.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.netease.android.cloudgame.mini.MiniTopToastView

class ToastAnimationEndListener(private val toastView: MiniTopToastView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        MiniTopToastView.hideToast(toastView)
    }
}
