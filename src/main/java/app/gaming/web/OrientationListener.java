/*
 * Device orientation listener that ignores the reported angle and asks its
 * OrientationPaddingController to recompute padding on every change.
 */
package app.gaming.web;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationListener extends OrientationEventListener {
    public final OrientationPaddingController owner;
    
    public OrientationListener(final OrientationPaddingController owner, final Context context, final int n) {
        super(context, n);
        this.owner = owner;
    }
    
    @Override
    public void onOrientationChanged(final int n) {
        this.owner.updatePadding();
    }
}
