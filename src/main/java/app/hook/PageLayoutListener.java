/*
 * Re-runs view hooking over a page's root view on every global layout pass, using its
 * PageTracker's keys, so views added after the first layout get proxied too.
 */
package app.hook;

import android.view.View;
import android.view.ViewTreeObserver;

public class PageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final PageTracker pageTracker;
    public final View pageView;

    public PageLayoutListener(PageTracker pageTracker, View view) {
        this.pageTracker = pageTracker;
        this.pageView = view;
    }

    @Override
    public void onGlobalLayout() {
        ViewEventsHooker.InstanceHolder.instance.hookView(
                pageTracker.appKey, pageTracker.libTag, this.pageView);
    }
}
