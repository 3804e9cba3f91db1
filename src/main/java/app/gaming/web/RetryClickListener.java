/*
 * Click listener for a retry button: a click fails the given BackgroundTask with a null value and
 * does nothing else.
 */
package app.gaming.web;

import android.view.View;

import app.util.BackgroundTask;

public final class RetryClickListener implements View.OnClickListener {
    public final BackgroundTask controller;
    
    @Override
    public final void onClick(final View p0) {
        this.controller.fail((Object)null);
    }
    
    public RetryClickListener(final BackgroundTask controller) {
        this.controller = controller;
    }
}
