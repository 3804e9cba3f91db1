/*
 * A FrameLayout that pairs a TabLayout header with a ViewPager, where each addTab call appends a
 * titled tab and its content view as the next page. Selection stays in step both ways: picking a
 * tab moves the pager, and swiping to a page selects the matching tab. Each side first checks the
 * current position, so the echo stops after one round. Tab events are forwarded to an optional
 * OnTabChangeListener, which also learns whether a tab is being selected for the first time. When
 * flagged as inside a bottom sheet, selecting a tab switches nested scrolling off in the earlier
 * pages and back on in the selected one.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.log.Logger2
import com.google.android.material.tabs.TabLayout
import com.netease.android.cloudgame.commonui.R
import com.netease.android.cloudgame.utils.getColorRes
import com.netease.android.cloudgame.utils.removeFromParent
import androidx.core.view.ViewCompat

class MultiTabView(context: Context, attrs: AttributeSet?)
    : FrameLayout(context, attrs, 0), ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {

    private val tag = "MultiTabView"
    /**
     * Set only through setInBottomSheetBehavior and read only in onTabSelected, so it must be set
     * before the tab selection it should affect.
     */
    private var inBottomSheet = false
    /**
     * Pages in tab order: list index i is both tab position i and pager item i, and the adapter
     * serves its views straight from this list.
     */
    private val contentViews = ArrayList<View>()

    private val viewPager: CustomViewPager
    val tabHeader: TabLayout

    var onTabChangeListener: OnTabChangeListener? = null
    /**
     * Passed to setCurrentItem when a tab selection moves the pager; true animates the page
     * change.
     */
    private var smoothScroll = true

    init {
        LayoutInflater.from(context).inflate(R.layout.multi_tab_view, this, true)
        viewPager = findViewById(R.id.content_view_pager)
        // Orientation is read once, at construction: portrait gets a background rounded only on
        // top, any other orientation gets one rounded on all corners.
        val isPortrait = context.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT
        viewPager.setBackgroundResource(if (isPortrait) R.drawable.bg_round_top_corner_16_fill_ffffff else R.drawable.bg_round_rect_corner_16_fill_ffffff)
        viewPager.adapter = TabPagerAdapter()
        tabHeader = findViewById(R.id.header_container)

        // 先进行判断，防止重复添加
        tabHeader.removeOnTabSelectedListener(this as TabLayout.OnTabSelectedListener)
        tabHeader.addOnTabSelectedListener(this as TabLayout.OnTabSelectedListener)
        viewPager.addOnPageChangeListener(this)
        // Only the tab indicator and the unselected text colour are read from XML; the unselected
        // colour falls back to a grey resource, and selected text is always white.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MultiTabView, 0, 0)
        for (i in 0 until ta.indexCount) {
            val attr = ta.getIndex(i)
            when (attr) {
                R.styleable.MultiTabView_tabIndicator -> {
                    val indicator = ta.getDrawable(attr)
                    if (indicator != null) {
                        tabHeader.setSelectedTabIndicator(indicator)
                    }
                }
                R.styleable.MultiTabView_tabUnselectedColor -> {
                    val unselectedColor = ta.getColor(attr, getColorRes(R.color.cloud_game_text_tip_grey))
                    tabHeader.setTabTextColors(unselectedColor, Color.WHITE)
                }
            }
        }
        ta.recycle()
    }

    fun addTab(title: String, content: View) {
        // Using the current size as the index appends the page and its tab at the same position,
        // keeping the list and tab indices aligned.
        val index = contentViews.size
        contentViews.add(index, content)
        val tab = tabHeader.newTab()
        tab.text = title
        // Passing false adds the tab without selecting it, so no onTabSelected fires from adding.
        tabHeader.addTab(tab, index, false)
        viewPager.adapter?.notifyDataSetChanged()
        // A limit equal to the page count keeps every page attached instead of letting the pager
        // destroy distant ones; with 3 tabs the limit becomes 3.
        viewPager.offscreenPageLimit = contentViews.size
    }

    /**
     * Kept in Tab.tag to remember whether that tab has been selected before.
     */
    private class TabTag {
        var firstSelect = true
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
        Logger2.info(tag, "reselect tab ${tab?.position}")
        tab?.let {
            onTabChangeListener?.onTabReselected(it.position)
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        Logger2.info(tag, "unselect tab ${tab?.position}")
        tab?.let {
            onTabChangeListener?.onTabUnselected(it.position)
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        Logger2.info(tag, "select tab ${tab?.position}")
        tab?.let {
            val index = it.position
            // Skipped when the pager already shows this page, as it does when the selection came
            // from onPageSelected.
            if (viewPager.currentItem != index) {
                viewPager.setCurrentItem(index, smoothScroll)
            }

            // This local tag is the tab's TabTag and hides the log-tag field. A tab with no TabTag
            // reports firstSelect true, then gets one set to false. Tab 2's first selection gives
            // onTabSelected(2, true), and every later one gives false.
            val tag = it.tag as? TabTag
            onTabChangeListener?.onTabSelected(index, tag?.firstSelect ?: true)
            (tag ?: TabTag()).let { t->
                t.firstSelect = false
                it.tag = t
            }

            // Pages before the selected index are switched off and the selected page on, while
            // pages after it are left as they are.
            if (inBottomSheet) {
                for (i in 0 until index) {
                    setNestedScrollingRecursive(false, contentViews[i])
                }
                setNestedScrollingRecursive(true, contentViews[index])
            }
        }
    }

    /**
     * Each page object is the content view itself, which is why isViewFromObject compares by
     * identity.
     */
    private inner class TabPagerAdapter : PagerAdapter() {
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        override fun getCount(): Int {
            return contentViews.size
        }

        /**
         * Only detaches the view; it stays in contentViews and can be instantiated again later.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getItemPosition(obj: Any): Int {
            // Reports each view's current list index, which the pager uses to place pages after
            // notifyDataSetChanged.
            return contentViews.indexOf(obj)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // A view can have only one parent, so it is detached from any earlier container before
            // addView, which would otherwise throw.
            contentViews[position].removeFromParent()
            container.addView(contentViews[position])
            return contentViews[position]
        }
    }

    val tabCount: Int
        get() = tabHeader.tabCount

    /**
     * -1 while no tab is selected.
     */
    val selectedIndex: Int
        get() = tabHeader.selectedTabPosition

    fun getViewPager(): ViewPager {
        return viewPager
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        Logger2.info(tag, "onPageSelected $position")
        // Selecting the tab runs onTabSelected, whose currentItem check ends the round trip.
        if (tabHeader.selectedTabPosition != position) {
            tabHeader.getTabAt(position)?.select()
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    fun setInBottomSheetBehavior(value: Boolean) {
        inBottomSheet = value
    }

    /**
     * Disabling marks each view it switches off with the nested_enable tag, and enabling restores
     * only views that carry that mark. Views that had nested scrolling off from the start
     * therefore stay off. The change walks the whole subtree.
     */
    private fun setNestedScrollingRecursive(value: Boolean, view: View) {
        if (value) {
            if (!ViewCompat.isNestedScrollingEnabled(view)) {
                if (view.getTag(R.id.nested_enable) as? Boolean == true) {
                    view.setNestedScrollingEnabled(true)
                }
            }
        } else {
            if (ViewCompat.isNestedScrollingEnabled(view)) {
                view.setNestedScrollingEnabled(false)
                view.setTag(R.id.nested_enable, true)
            }
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                setNestedScrollingRecursive(value, view.getChildAt(i))
            }
        }
    }

    /**
     * firstSelect is true only on the first selection of that tab.
     */
    interface OnTabChangeListener {
        fun onTabSelected(position: Int, firstSelect: Boolean)
        fun onTabReselected(position: Int)
        fun onTabUnselected(position: Int)
    }
}
