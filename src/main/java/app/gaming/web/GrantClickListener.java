/*
 * Click listener for a permission prompt's grant button: a click completes the given
 * BackgroundTask with true and does nothing else.
 */
package app.gaming.web;

import android.view.View;

import app.util.BackgroundTask;

public final class GrantClickListener implements View.OnClickListener {
    public final BackgroundTask controller;
    
    @Override
    public final void onClick(final View p0) {
        this.controller.complete((Object)true);
    }
    
    public GrantClickListener(final BackgroundTask controller) {
        this.controller = controller;
    }
}
