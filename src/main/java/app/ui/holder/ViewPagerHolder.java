/*
 * Holds a frame container and the custom ViewPager it hosts, both assigned once in the
 * constructor.
 */
package app.ui.holder;

import android.widget.FrameLayout;

import com.netease.android.cloudgame.commonui.view.CustomViewPager;

public final class ViewPagerHolder {
    public final FrameLayout container;
    public final CustomViewPager pager;

    public ViewPagerHolder(
            FrameLayout container,
            CustomViewPager pager) {
        this.container = container;
        this.pager = pager;
    }
}
