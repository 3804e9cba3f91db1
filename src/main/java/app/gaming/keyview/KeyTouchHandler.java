/*
 * Turns touches on one key view into press, release and motion messages through
 * LayoutUtils.keyInput, in one of three modes chosen by bindItem. Lock items toggle on each
 * touch-down and, while held, re-send the press every 500 ms by reposting a runnable on the label
 * view. Mouse-move items press on down, send relative motion on each move and release on up. Other
 * items press on down and release on up, restyling the label and sublabel through LayoutUtils.
 */
package app.gaming.keyview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import app.gaming.GameSession;
import gaming.touch.ActivityUtils;
import gaming.touch.LayoutUtils;

public final class KeyTouchHandler {

    public final GameSession keyManager;
    public final TextView labelView;
    public final TextView subLabelView;
    public final View target;

    public float lastX;
    public float lastY;

    /**
     * Flipped under a lock in handleTouch and read by the delayed repeat runnable.
     */
    public volatile boolean pressed;
    public boolean lockMode;
    public boolean mouseMoveMode;
    /**
     * Created once by scheduleLock and posted on labelView, so it is cancelled with
     * labelView.removeCallbacks.
     */
    public Runnable lockRunnable;
    public KeyMappingItem keyItem;

    public KeyTouchHandler(View v, TextView labelView, TextView labelTextSub) {
        lastX = 0;
        lastY = 0;

        pressed = false;
        lockMode = false;
        mouseMoveMode = false;

        target = v;
        this.labelView = labelView;
        subLabelView = labelTextSub;
        // The session comes from the label's context; a null context leaves it null.
        keyManager = (labelView.getContext() == null ? null : ActivityUtils.getGameSession(labelView.getContext()));
    }

    public final void refreshPressState() {
        // A pressed state starts the press-and-repeat cycle; an unpressed state releases the key.
        target.setPressed(pressed);
        LayoutUtils.styleLabel(labelView, pressed, false);
        LayoutUtils.styleSubLabel(subLabelView, pressed);
        LayoutUtils.performFeedback(target);
        if (pressed) {
            scheduleLock();
        } else {
            LayoutUtils.keyInput.release(keyItem, keyManager);
        }
    }

    public void unlockIfLocked() {
        // Only a held lock key is released; other keys and a lock key already up are left alone.
        if (keyItem != null && keyItem.isLock()) {
            if (pressed) {
                pressed = false;
                refreshPressState();
            }
        }
    }

    public final void scheduleLock() {
        // The press goes out before any check, so one press is sent even when the view is detached
        // or the item is not a lock.
        LayoutUtils.keyInput.press(keyItem, keyManager);

        if (lockRunnable == null) {
            lockRunnable = () -> {
                if (pressed && null != keyItem && null != keyManager) {
                    scheduleLock();
                }
            };
        }
        if (!androidx.core.view.ViewCompat.isAttachedToWindow(labelView)) {
            return;
        }
        if (null == lockRunnable) {
            return;
        }
        if (!pressed) {
            return;
        }
        if (keyItem != null && keyItem.isLock()) {
            // Removing first keeps at most one repeat pending; a lock held for two seconds sends
            // the first press plus one about every 500 ms.
            labelView.removeCallbacks(lockRunnable);
            labelView.postDelayed(lockRunnable, 500);
        }
    }

    public final boolean handleTouch(View view, MotionEvent event) {
        // Lock mode wins over mouse-move mode because it is tested first.
        if (lockMode) {
            boolean consume = false;
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    synchronized (this) {
                        // Each touch-down flips the state, so one tap holds the key and the next
                        // releases it; up, move and cancel are swallowed without change.
                        pressed = !pressed;
                    }
                    consume = true;
                    refreshPressState();
                    break;

                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                    consume = true;
                    break;

                default:
                    break;
            }

            return consume;
        }

        if (mouseMoveMode) {

            final float sx = event.getX();
            final float sy = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = sx;
                    lastY = sy;

                    view.setPressed(true);
                    LayoutUtils.styleLabel(labelView, true, false);
                    LayoutUtils.styleSubLabel(subLabelView, true);
                    LayoutUtils.performFeedback(view);

                    LayoutUtils.keyInput.press(keyItem, keyManager);
                    if (null != keyManager) {
                        // Touch-down in this mode also calls onIdle on the session after the
                        // press.
                        keyManager.onIdle();
                    }
                    return true;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL: {

                    view.setPressed(false);
                    LayoutUtils.styleLabel(labelView, false, false);
                    LayoutUtils.styleSubLabel(subLabelView, false);

                    LayoutUtils.keyInput.release(keyItem, keyManager);

                    return true;
                }

                case MotionEvent.ACTION_MOVE:
                    // Deltas run from the previous event, not from touch-down. Example: last point
                    // 100,100 and new point 106,97 give dx 6, dy -3 before scaling.
                    double dx = sx - lastX;
                    double dy = sy - lastY;
                    lastX = sx;
                    lastY = sy;
                    // The values 102 and 0 are passed unchanged along with the scaled deltas.
                    LayoutUtils.keyInput.sendMotion(keyManager, 102, 0, LayoutUtils.scaleDeltaX(dx), LayoutUtils.scaleDeltaY(dy));
                    return true;
            }

            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setPressed(true);
                LayoutUtils.styleLabel(labelView, true, false);
                LayoutUtils.styleSubLabel(subLabelView, true);
                LayoutUtils.performFeedback(view);

                LayoutUtils.keyInput.press(keyItem, keyManager);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL: {
                view.setPressed(false);
                LayoutUtils.styleLabel(labelView, false, false);
                LayoutUtils.styleSubLabel(subLabelView, false);

                LayoutUtils.keyInput.release(keyItem, keyManager);
                return true;
            }

            case MotionEvent.ACTION_MOVE:
                // Moves are consumed with no effect, so sliding off the key does not release it;
                // only up, outside or cancel do.
                return true;
            default:
                break;
        }

        return false;
    }

    public void bindItem(KeyMappingItem item) {
        // Binding clears pressed without sending a release.
        keyItem = item;
        pressed = false;
        lockMode = null != keyItem && keyItem.isLock();
        mouseMoveMode = null != keyItem && keyItem.isMouseMove();
    }
}
