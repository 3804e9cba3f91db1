/*
 * Shows a two-page pager for gaining and spending time under a title bar with a back button.
 * Scrolling the pager cross-fades the two tab labels' text colours and slides an indicator between
 * them, applying the move at once or after the next layout. The title bar's height and padding
 * follow screen orientation, applied once after the first global layout and again on each
 * configuration change. The binding is set in onCreateView, and every listener reads it, so none
 * of them may run before the view exists.
 */
package com.netease.android.cloudgame.mini.userinfo

import android.animation.ArgbEvaluator
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import app.cloud.game.client.mini.databinding.UserInfoTimeHistoryBinding
import app.userinfo.center.FragmentLayoutChangeListener
import app.userinfo.center.TimeHistoryPagerAdapter
import app.ui.timer.CutOutUtil

import com.netease.android.cloudgame.config.MiniConfig
import com.netease.android.cloudgame.mini.R
import com.netease.android.cloudgame.utils.getFormattedStringRes
import com.netease.android.cloudgame.utils.setOnClickFastLambda

import common.util.DensityUtil

class UserInfoTimeHistoryFragment : Fragment() {

    /**
     * Assigned in onCreateView and read by every other member, including both listener classes
     * through their fragment reference.
     */
    private lateinit var miniUserInfoTimeHistoryBinding: UserInfoTimeHistoryBinding
    /**
     * Run by the back button; when null, tapping back does nothing.
     */
    var onTimeHistoryClick: (() -> Unit)? = null

    /**
     * Removes itself on its first call, so the title bar is sized once here and later changes
     * arrive only through onConfigurationChanged.
     */
    private class GlobalLayoutListener(
        private val layout: ConstraintLayout,
        private val fragment: UserInfoTimeHistoryFragment
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            layout.viewTreeObserver.removeOnGlobalLayoutListener(this)

            fragment.apply {
                // 首次布局完成后按当前屏幕方向调整标题栏
                setOrientation(requireContext().resources.configuration.orientation)
            }
        }
    }

    private class PageChangeListener(
        private val binding: UserInfoTimeHistoryBinding,
        private val fragment: UserInfoTimeHistoryFragment
    ) : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            // An offset of 0 means the pager has settled; page 0 darkens the obtain tab and any
            // other page darkens the consume tab.
            if (positionOffset == 0f) {
                if (position == 0) {
                    fragment.miniUserInfoTimeHistoryBinding.timeObtain.setTextColor(Color.parseColor("#1c1c1e"))
                    fragment.miniUserInfoTimeHistoryBinding.timeConsume.setTextColor(Color.parseColor("#aeaeb2"))
                } else {
                    fragment.miniUserInfoTimeHistoryBinding.timeObtain.setTextColor(Color.parseColor("#aeaeb2"))
                    fragment.miniUserInfoTimeHistoryBinding.timeConsume.setTextColor(Color.parseColor("#1c1c1e"))
                }
            } else {
                // Mid-scroll, the two colours swap linearly with the offset, so at 0.5 both tabs
                // get the midpoint colour; position is not read in this branch, so the dark colour
                // always fades from the obtain tab toward the consume tab.
                val blackCharEvaluator = ArgbEvaluator()
                val blackEvaluatorValue = blackCharEvaluator.evaluate(
                    positionOffset,
                    Color.parseColor("#1c1c1e"),
                    Color.parseColor("#aeaeb2")
                )
                val grayCharEvaluator = ArgbEvaluator()
                val grayEvaluatorValue = grayCharEvaluator.evaluate(
                    positionOffset,
                    Color.parseColor("#aeaeb2"),
                    Color.parseColor("#1c1c1e")
                )
                fragment.miniUserInfoTimeHistoryBinding.timeObtain.setTextColor(ColorStateList.valueOf(blackEvaluatorValue as Int))
                fragment.miniUserInfoTimeHistoryBinding.timeConsume.setTextColor(ColorStateList.valueOf(grayEvaluatorValue as Int))
            }

            // 已完成布局时立即更新指示器，否则等下一次布局后再更新
            if (fragment.miniUserInfoTimeHistoryBinding.root.isLaidOut && !fragment.miniUserInfoTimeHistoryBinding.root.isLayoutRequested) {
                fragment.updateIndicatorOffset(position, positionOffset)
            } else {
                fragment.miniUserInfoTimeHistoryBinding.root.addOnLayoutChangeListener(
                    FragmentLayoutChangeListener(
                        fragment,
                        fragment.miniUserInfoTimeHistoryBinding.root, position, positionOffset
                    )
                )
            }
        }

        /**
         * Left empty because colours and indicator are driven entirely by onPageScrolled.
         */
        override fun onPageSelected(position: Int) {
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    /**
     * 动态设置指示器偏移值
     */
    private fun updateIndicatorOffset(position: Int, positionOffset: Float) {
        // The indicator moves by the offset times the gap between the two tabs' left edges; with
        // tabs at 0 and 200 px and offset 0.25 it sits at 50 px. When settled it is at 0 for page
        // 0 and at the full gap otherwise.
        if (positionOffset > 0) {
            miniUserInfoTimeHistoryBinding.indicator.translationX = (positionOffset * (miniUserInfoTimeHistoryBinding.timeConsume.left
                    - miniUserInfoTimeHistoryBinding.timeObtain.left))
        } else if (position == 0) {
            miniUserInfoTimeHistoryBinding.indicator.translationX = 0f
        } else {
            miniUserInfoTimeHistoryBinding.indicator.translationX = (miniUserInfoTimeHistoryBinding.timeConsume.left - miniUserInfoTimeHistoryBinding.timeObtain.left).toFloat()
        }
    }

    /**
     * Last applied orientation; 0 is Android's undefined orientation, so the first real value
     * always gets through the check below.
     */
    private var orientation = 0

    // 根据屏幕方向调整标题栏高度和边距
    private fun setOrientation(newOrientation: Int) {
        // Repeated calls with the same orientation change nothing.
        if (orientation == newOrientation) return
        orientation = newOrientation
        // 16dp in portrait and 57dp otherwise, used both as the title bar's right padding and as
        // the back button's left padding.
        val normalPadding = if (orientation == Configuration.ORIENTATION_PORTRAIT)
            DensityUtil.dp(16)
        else
            DensityUtil.dp(57)

        val cutOutHeight = CutOutUtil.getActivityCutOutHeight(requireActivity())
        miniUserInfoTimeHistoryBinding.apply {
            val layoutParams = titleLayout.layoutParams as ViewGroup.LayoutParams
            // Portrait gives a 40dp bar, grown by the cutout height and padded on top by it when
            // isActivityRotated is true; with a 120 px bar and an 80 px cutout that is 200 px high
            // with 80 px top padding. Landscape gives 32dp with no top padding.
            if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
                val paddingTop: Int
                if (CutOutUtil.isActivityRotated(requireActivity())) {
                    paddingTop = cutOutHeight
                    layoutParams.height = DensityUtil.dp(40) + cutOutHeight
                } else {
                    paddingTop = 0
                    layoutParams.height = DensityUtil.dp(40)
                }
                titleLayout.setPadding(0, paddingTop, normalPadding, 0)
            } else {
                layoutParams.height = DensityUtil.dp(32)
                titleLayout.setPadding(0, 0, normalPadding, 0)
            }
            // Setting the params again makes the changed height take effect in layout.
            titleLayout.layoutParams = layoutParams
            // Only the left padding of the back button changes; its other paddings are kept.
            back.setPadding(normalPadding, back.paddingTop, back.paddingEnd, back.paddingBottom)
        }
    }

    companion object {
        /**
         * Lets code outside the class run the private indicator update for a given fragment.
         */
        fun syncIndicator(fragment: UserInfoTimeHistoryFragment, position: Int, offset: Float) = fragment.updateIndicatorOffset(position, offset)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setOrientation(newConfig.orientation)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        miniUserInfoTimeHistoryBinding = UserInfoTimeHistoryBinding.inflate(
            inflater,
            container, false
        )
        miniUserInfoTimeHistoryBinding.apply {
            val root = this.root
            root.isClickable = true // 禁止穿透点击
            // Defers title bar sizing until the first layout has passed.
            root.viewTreeObserver.addOnGlobalLayoutListener(GlobalLayoutListener(root, this@UserInfoTimeHistoryFragment))
        }
        return miniUserInfoTimeHistoryBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // offscreenPageLimit equals the page count, so every page stays alive while switching.
        val adapter = TimeHistoryPagerAdapter(childFragmentManager)
        miniUserInfoTimeHistoryBinding.vp.adapter = adapter
        miniUserInfoTimeHistoryBinding.vp.offscreenPageLimit = adapter.count
        miniUserInfoTimeHistoryBinding.vp.addOnPageChangeListener(PageChangeListener(miniUserInfoTimeHistoryBinding, this))

        // Tapping a tab only changes the current page; colours and indicator then follow through
        // the page listener as the pager scrolls.
        miniUserInfoTimeHistoryBinding.timeObtain.setOnClickFastLambda { miniUserInfoTimeHistoryBinding.vp.currentItem = 0 }
        miniUserInfoTimeHistoryBinding.timeConsume.setOnClickFastLambda { miniUserInfoTimeHistoryBinding.vp.currentItem = 1 }
        miniUserInfoTimeHistoryBinding.back.setOnClickFastLambda{
            onTimeHistoryClick?.invoke()
        }
        // The title is a string resource filled with the free time name from MiniConfig.
        miniUserInfoTimeHistoryBinding.title.text = getFormattedStringRes(R.string.mini_user_info_time_history,
            MiniConfig.getFreeTimeName())
    }

    /**
     * Only calls the superclass; nothing is released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
