package com.netease.android.cloudgame.mini.userinfo

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import app.ui.timer.CutOutUtil
import common.util.DensityUtil

/**
 * 用于动态调整 miniTitleLayout 的内边距和高度
 */
class GlobalLayoutListener(
    private val view: View,
    private val fragment: GameInfoDetailFragment
) : ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Removes itself first, so it runs once per registration and the padding and height changes
     * below do not trigger it again.
     */
    override fun onGlobalLayout() {
        // 移除监听
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)

        // 1. 标题栏
        val miniTitleLayout = fragment.miniTitleLayout

        // 2. 获取刘海屏/异形屏高度
        val cutOutHeight = CutOutUtil.getActivityCutOutHeight(fragment.requireActivity())

        // 3. 获取当前布局参数
        val layoutParams = miniTitleLayout.layoutParams as ViewGroup.LayoutParams

        // 4. 判断屏幕方向
        val isPort = fragment.requireContext().resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        // In portrait, top padding equals the cutout height only when the activity is rotated. For
        // example, a cutout of 80 gives padding 80 and height DensityUtil.dp(40) + 80. Otherwise padding is 0
        // and height is DensityUtil.dp(40). In landscape, padding is 0 and height is DensityUtil.dp(32). requireActivity
        // throws if the fragment has detached before layout.
        if (isPort) {
            // 5. 竖屏：判断 Activity 是否旋转
            val isRotated = CutOutUtil.isActivityRotated(fragment.requireActivity())

            // 6. 计算高度并设置内边距
            val height = if (isRotated) {
                // 内边距：左、顶、右、底（顶部加刘海高度）
                miniTitleLayout.setPadding(
                    miniTitleLayout.paddingLeft,
                    cutOutHeight,
                    miniTitleLayout.paddingRight,
                    miniTitleLayout.paddingBottom
                )
                // 高度 = 40dp + 刘海高度
                DensityUtil.dp(40) + cutOutHeight
            } else {
                // 内边距：无刘海（顶部 0）
                miniTitleLayout.setPadding(
                    miniTitleLayout.paddingLeft,
                    0,
                    miniTitleLayout.paddingRight,
                    miniTitleLayout.paddingBottom
                )
                // 高度 = 40dp
                DensityUtil.dp(40)
            }
            // 7. 设置高度
            layoutParams.height = height
        } else {
            // 8. 横屏：固定高度 32dp
            layoutParams.height = DensityUtil.dp(32)

            // 9. 横屏内边距重置
            miniTitleLayout.setPadding(
                miniTitleLayout.paddingLeft,
                0,
                miniTitleLayout.paddingRight,
                miniTitleLayout.paddingBottom
            )
        }

        // 10. 应用布局参数
        miniTitleLayout.setLayoutParams(layoutParams)
    }
}
