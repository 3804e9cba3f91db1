/*
 * Holds the soft cursor's view and placement; showCursor keeps the visible flag and the view's
 * visibility in step, and updateCursor raises the view after each move so other children never
 * cover it.
 */
package gaming.touch;

import android.view.View;
import android.widget.ImageView;

/**
 * The local soft cursor drawn over the game while a captured mouse moves in absolute mode:
 * its view, position (px in the input view), hotspot offset, size and visibility.
 */
public final class CursorState {
    public ImageView cursorView;
    public float cursorX = 0, cursorY = 0;
    public float hotspotX = 0, hotspotY = 0;
    public boolean visible = false;
    /**
     * Cursor side in pixels, converted from 24dp once when the state is created.
     */
    public int size = LayoutUtils.dpToPxInt(24);

    public void showCursor(boolean show) {
        visible = show;
        if (cursorView != null) {
            cursorView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Keeps the cursor above the other children after a move. */
    public void updateCursor() {
        if (cursorView != null) {
            cursorView.bringToFront();
        }
    }
}
