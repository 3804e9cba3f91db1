package app.gaming.web;

import android.content.DialogInterface;

import app.util.BackgroundTask;

/**
 * Cancel listener for a dialog: dismissing it by back press or by touching outside fails the given
 * BackgroundTask with a null value.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final BackgroundTask controller;
    
    @Override
    public final void onCancel(final DialogInterface p0) {
        this.controller.fail((Object)null);
    }
    
    public DialogCancelListener(final BackgroundTask controller) {
        this.controller = controller;
    }
}
