/*
 * Click listener for a permission prompt's negative button: a click fails the given BackgroundTask
 * with a null value and nothing more.
 */
package app.gaming.web;

import android.view.View;

import app.util.BackgroundTask;

public final class DismissClickListener implements View.OnClickListener {
    public final BackgroundTask controller;
    
    @Override
    public final void onClick(final View p0) {
        this.controller.fail((Object)null);
    }
    
    public DismissClickListener(final BackgroundTask controller) {
        this.controller = controller;
    }
}
