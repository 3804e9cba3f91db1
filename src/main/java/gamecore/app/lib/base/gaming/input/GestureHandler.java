/*
 * Holds one view reference and nothing else; the field is final, so the handler stays with that
 * view.
 */
package gamecore.app.lib.base.gaming.input;

import android.view.View;

/** The gesture handler of a virtual key layout: it holds the layout view whose gestures it handles. */
public final class GestureHandler {
    public final View view;

    public GestureHandler(View view) {
        this.view = view;
    }
}
