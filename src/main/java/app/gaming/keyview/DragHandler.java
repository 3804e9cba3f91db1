/*
 * Turns touches on a key view into a drag or a click. Down records the finger and the view's
 * start. Move follows the finger once it passes the touch slop. Up either clicks, or saves the
 * view's centre into the KeyMappingItem as a fraction of the parent and lays the view out again.
 * After each drag the HalfScreenProvider is told, when it is a VirtualKeyMouseJoyPadView.
 */
package app.gaming.keyview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.netease.android.cloudgame.gaming.Input.VirtualKeyMouseJoyPadView;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import gaming.touch.LayoutUtils;

/**
 * Edit mode of a key view: a drag moves the view and writes its new centre into the item
 * (fractions of the game view); a touch without movement is a click (selects the key).
 */
public final class DragHandler implements View.OnTouchListener {
    public final KeyMappingItem item;
    public final HalfScreenProvider provider;
    /**
     * Set on down and read by later events of the same gesture.
     */
    public float downX, downY, startX, startY;
    /**
     * Stays false until the finger passes the touch slop; on up it decides between click and drag.
     */
    public boolean moved;

    public DragHandler(KeyMappingItem item, HalfScreenProvider provider) {
        this.item = item;
        this.provider = provider;
    }

    public boolean handleDrag(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, so moving the view under the finger does not shift the
                // reference point.
                downX = event.getRawX();
                downY = event.getRawY();
                startX = view.getX();
                startY = view.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                // With a slop of 8 px, a move of (3, 4) is 5 px and ignored. Once moved, every
                // later move follows the finger, even back inside the slop.
                if (!moved && Math.hypot(dx, dy) < ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    break;
                }
                moved = true;
                view.setX(startX + dx);
                view.setY(startY + dy);
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    view.performClick();
                    break;
                }
                View parent = (View) view.getParent();
                // Skips saving while the parent is unmeasured, since a zero size would give
                // infinite fractions. The view then stays where it was dragged.
                if (item != null && parent != null && parent.getWidth() > 0 && parent.getHeight() > 0) {
                    // A parent 1000 wide and a view at x 450 that is 100 wide give centre 500, so
                    // item.x is 0.5.
                    item.x = (view.getX() + view.getWidth() / 2f) / parent.getWidth();
                    item.y = (view.getY() + view.getHeight() / 2f) / parent.getHeight();
                    // setX moved the view through translation. Zeroing it lets the new place come
                    // only from the item's fractions in updateLayout.
                    view.setTranslationX(0);
                    view.setTranslationY(0);
                    LayoutUtils.updateLayout(view, item);
                }
                if (provider instanceof VirtualKeyMouseJoyPadView) {
                    ((VirtualKeyMouseJoyPadView) provider).onKeyItemChanged(view);
                }
                break;
            default:
                break;
        }
        // Always true: the gesture is consumed, so the view's own touch handling never sees it.
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return handleDrag(view, event);
    }

    /** Puts a wheel part's view at (x, y) in its parent. */
    public static void placePart(KeyWheelPart part, int x, int y) {
        // setX and setY act through translation, leaving layout params unchanged.
        View view = part.getView();
        view.setX(x);
        view.setY(y);
    }
}
