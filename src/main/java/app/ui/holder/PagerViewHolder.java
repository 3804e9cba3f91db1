/*
 * Holds the views of a paged screen: a frame container, an overlay view and a custom ViewPager,
 * each assigned once in the constructor.
 */
package app.ui.holder;

import android.view.View;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.commonui.view.CustomViewPager;

public final class PagerViewHolder {
    public final FrameLayout container;
    public final View overlay;
    public final CustomViewPager pager;

    public PagerViewHolder(
            FrameLayout container,
            View overlay,
            CustomViewPager pager) {
        this.container = container;
        this.overlay = overlay;
        this.pager = pager;
    }
}
