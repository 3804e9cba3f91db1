/*
 * Shows or hides a full-size loading cover with a centered spinner over a container. The cover is
 * built once, on the first show, and after that only switches between VISIBLE (0) and GONE (8).
 * Hiding before any show does nothing.
 */
package app.gaming.web;

import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.netease.android.cloudgame.gaming.R;

public final class LoadingOverlay
{
    public FrameLayout loadingView;
    
    /**
     * The container is used only when the cover is first created; later calls with a different
     * container still toggle the first cover.
     */
    public final void showLoading(final FrameLayout container, final boolean b) {
        if (b) {
            if (this.loadingView == null) {
                this.loadingView = new FrameLayout(container.getContext());
                this.loadingView.setBackgroundResource(R.color.colorBackground);
                final ProgressBar progressBar = new ProgressBar(container.getContext(), (AttributeSet)null, android.R.attr.progressBarStyle);
                progressBar.getIndeterminateDrawable().setColorFilter(-16530306, PorterDuff.Mode.SRC_IN);
                progressBar.setIndeterminate(true);
                // The spinner uses WRAP_CONTENT (-2) with CENTER gravity (17), and the cover fills
                // the container with MATCH_PARENT (-1).
                this.loadingView.addView((View)progressBar, (ViewGroup.LayoutParams)new FrameLayout.LayoutParams(-2, -2, 17));
                container.addView((View)this.loadingView, (ViewGroup.LayoutParams)new FrameLayout.LayoutParams(-1, -1));
            }
            this.loadingView.setVisibility(0);
            // bringToFront keeps the cover above children added to the container after it.
            this.loadingView.bringToFront();
        }
        else if (this.loadingView != null) {
            this.loadingView.setVisibility(8);
        }
    }
}
