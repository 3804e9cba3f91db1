/*
 * Turns touches on a view into session input and keeps the view's aspect ratio matched to the
 * stream. Each touch is converted through the resolution scale to stream pixels and sent with its
 * pointer id. Pointers that are down are tracked so that a cancel can release them all. resizeView
 * sets a dimension ratio on the parent ConstraintLayout, swapping width and height for portrait,
 * and runs only when the orientation changes. onConfigChanged supplies that orientation and falls
 * back to the activity's configuration or to landscape.
 */
package app.gaming.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.gaming.GameSession;
import app.gaming.ResolutionHandler;
import app.log.Logger2;
import gaming.touch.ActivityUtils;
import gaming.touch.TouchInputController;

import java.util.LinkedHashSet;
import java.util.Set;

import androidx.constraintlayout.widget.ConstraintSet;

public final class TouchResizeListener implements TouchInputController.TouchMode {
    public final ResolutionHandler.ResolutionScale config;
    public final GameSession host;
    /**
     * Starts at 0 (ORIENTATION_UNDEFINED), so the first real orientation always triggers a resize.
     */
    public int lastOrientation;
    /**
     * LinkedHashSet keeps insertion order, so on cancel the remaining pointers are released in the
     * order they went down.
     */
    public final Set<Integer> pointers;
    
    public TouchResizeListener(final View view, final GameSession host) {
        this.lastOrientation = 0;
        this.pointers = new LinkedHashSet<Integer>();
        this.host = host;
        this.config = host.getResolution().getScale();
        // The listener registers itself in the constructor, so creating one replaces any touch
        // listener already on the view.
        view.setOnTouchListener((View.OnTouchListener)this);
    }
    
    public final void resizeView(final View view, final int lastOrientation) {
        final PointF scale = this.config.scale;
        // A null scale or an unchanged orientation skips the layout work entirely.
        if (scale != null && this.lastOrientation != lastOrientation) {
            this.lastOrientation = lastOrientation;
            final ViewParent parent = view.getParent();
            if (parent instanceof ConstraintLayout) {
                final ConstraintLayout constraintLayout = (ConstraintLayout)parent;
                final ConstraintSet set = new ConstraintSet();
                set.clone(constraintLayout);
                String str;
                // 2 is ORIENTATION_LANDSCAPE, which gives a ratio of x:y. For example, a scale of
                // (16, 9) gives "16.0:9.0", and every other orientation gives "9.0:16.0".
                if (this.lastOrientation == 2) {
                    str = String.format("%s:%s", scale.x, scale.y);
                }
                else {
                    str = String.format("%s:%s", scale.y, scale.x);
                }
                set.setDimensionRatio(view.getId(), str);
                Logger2.debug("MobileHandleTouch", "resize", lastOrientation, str);
                set.applyTo(constraintLayout);
                constraintLayout.setConstraintSet((ConstraintSet)null);
                constraintLayout.requestLayout();
            }
        }
    }
    
    public final void onConfigChanged(final View view, final Configuration configuration) {
        final Object[] args = new Object[3];
        args[0] = "MobileHandleTouch";
        args[1] = "updateRotation";
        // The log shows "null" when no configuration is passed.
        final Object value = (configuration != null) ? Integer.valueOf(configuration.orientation) : "null";
        final int defaultOrientation = 2;
        args[2] = value;
        Logger2.debug(args);
        if (configuration != null) {
            this.resizeView(view, configuration.orientation);
        }
        else {
            final Activity activity = ActivityUtils.getActivity(view);
            // Without a configuration, the activity's current orientation is used; with no
            // activity either, landscape (2) is assumed.
            this.resizeView(view, (activity != null) ? activity.getResources().getConfiguration().orientation : defaultOrientation);
        }
    }
    
    /** Forgets the pointers still down, when the input layer moves to another view. */
    @Override
    public final void reset() {
        this.pointers.clear();
    }

    @Override
    @SuppressLint({ "ClickableViewAccessibility" })
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        // For down and up events the action index names the pointer that changed; move events
        // carry every pointer and are handled separately below.
        final int pointerIndex = motionEvent.getActionIndex();
        final int pointerId = motionEvent.getPointerId(pointerIndex);
        final int actionMasked = motionEvent.getActionMasked();
        // Release code sent to the session for up events and for pointers released by a cancel.
        final Integer upAction = 3;
        switch (actionMasked) {
            // ACTION_DOWN (0) and ACTION_POINTER_DOWN (5) send code 1 and start tracking the
            // pointer.
            case 0:
            case 5: {
                final int x = this.config.toPixelX(motionEvent.getX(pointerIndex));
                final int y = this.config.toPixelY(motionEvent.getY(pointerIndex));
                this.host.sendInput(1, x, y, pointerId);
                this.pointers.add(pointerId);
                break;
            }
            // ACTION_UP (1), ACTION_OUTSIDE (4) and ACTION_POINTER_UP (6) send code 3 and stop
            // tracking the pointer.
            case 1:
            case 4:
            case 6: {
                final int x = this.config.toPixelX(motionEvent.getX(pointerIndex));
                final int y = this.config.toPixelY(motionEvent.getY(pointerIndex));
                this.host.sendInput(upAction, x, y, pointerId);
                // Set has no index-based remove, so pointerId is boxed and removed by value; it
                // would not be removed by value if pointers were changed to a List.
                this.pointers.remove(pointerId);
                break;
            }
            // ACTION_MOVE (2) sends a code 2 update for every pointer in the event, using each
            // pointer's own index.
            case 2: {
                final int pointerCount = motionEvent.getPointerCount();
                for (int j = 0; j < pointerCount; ++j) {
                    final int id = motionEvent.getPointerId(j);
                    final int x = this.config.toPixelX(motionEvent.getX(j));
                    final int y = this.config.toPixelY(motionEvent.getY(j));
                    this.host.sendInput(2, x, y, id);
                }
                break;
            }
            // ACTION_CANCEL (3) releases every other tracked pointer with code 3 at the cancelling
            // pointer's coordinates, then sends code 4 for the cancelling pointer. For example,
            // with pointers {0, 1} down and a cancel on 1, it sends 3 for pointer 0 and then 4 for
            // pointer 1.
            case 3: {
                final int x = this.config.toPixelX(motionEvent.getX(pointerIndex));
                final int y = this.config.toPixelY(motionEvent.getY(pointerIndex));
                this.pointers.remove(pointerId);
                for (final Integer value : this.pointers) {
                    this.host.sendInput(upAction, x, y, value);
                }
                this.pointers.clear();
                this.host.sendInput(4, x, y, pointerId);
                break;
            }
            default: {
                break;
            }
        }
        // Always consumes the event, so the view's own click and long-press handling never sees
        // these touches.
        return true;
    }
}
