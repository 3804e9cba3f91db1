/*
 * Pads one side of a view by paddingPx based on display rotation: the left side at ROTATION_90
 * (1), the right side at any other rotation. Once the activity is finishing, it disables the
 * listener and drops every reference.
 */
package app.gaming.web;

import android.app.Activity;
import android.view.OrientationEventListener;
import android.view.View;

public class OrientationPaddingController
{
    public Activity activity;
    public OrientationEventListener orientationListener;
    public View paddedView;
    public int paddingPx;
    
    public final void updatePadding() {
        if (this.activity == null) {
            return;
        }
        if (this.paddedView == null) {
            return;
        }
        // After this cleanup the activity is null, so every later call returns at the first check.
        if (this.activity.isFinishing()) {
            if (this.orientationListener != null) {
                this.orientationListener.disable();
            }
            this.activity = null;
            this.orientationListener = null;
            this.paddedView = null;
            return;
        }
        final int rotation = this.activity.getWindowManager().getDefaultDisplay().getRotation();
        this.paddedView.setPadding((rotation == 1) ? this.paddingPx : 0, 0, (rotation == 1) ? 0 : this.paddingPx, 0);
    }
}
