/*
 * Turns touches on the game view into mouse input for the session, using one of three modes stored
 * in touchHandler. The legacy mode sends raw codes with scaled deltas. The touch-pad mode moves
 * the cursor by relative steps and turns taps and long presses into button presses. The cloud PC
 * mode can also place the cursor under the finger in absolute mode. Each mode reads the outer view
 * and sender fields when it uses them, so swapping them takes effect on the next event. In the
 * touch-pad and cloud PC modes, lifting a finger while two are down sends a press and release of
 * button 2.
 */
package gaming.touch;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.GestureDetectorCompat;

import com.netease.android.cloudgame.gaming.Input.InputView;
import com.netease.android.cloudgame.gaming.net.KeyMappingResponse;

import app.gaming.DeviceManager;
import app.gaming.GameSession;

public final class TouchInputController {

    public TouchMode touchHandler = null;
    public View view;
    public GameSession sender;
    public InputView.MouseType mouseType = InputView.MouseType.NONE;

    /**
     * A touch listener that can also be reset when the mode is swapped out.
     */
    public interface TouchMode extends View.OnTouchListener {
        void reset();
    }

    /**
     * Sends code 112 on down, 113 with scaled deltas on move and 114 on lift. Nothing is sent
     * while sender is null, but the events are still consumed.
     */
    @Deprecated
    public final class MouseTouchHandler implements TouchMode {
        public float lastX = 0, lastY = 0;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float posX = event.getX(), posY = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = posX;
                    lastY = posY;
                    if (sender != null) sender.sendInput(112, 0, 2);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    double relativeX = posX - lastX, relativeY = posY - lastY;
                    lastX = posX;
                    lastY = posY;
                    // Both axes scale to the same unit. With sensitivity 1, a 30 px move on a 1920
                    // px width gives 30*640/1920 = 10. The same 30 px on a 1080 px height gives
                    // 30*360/1080 = 10. A width or height of zero or less sends 0.
                    if (sender != null) {
                        // scale the delta by the view size (16:9) and the sensitivity
                        sender.sendInput(113, 0, 2,
                                LayoutUtils.encode(LayoutUtils.width <= 0 ? 0.0
                                        : relativeX * 16.0 * 10.0 * 2.0 * 2.0 * LayoutUtils.mouseSensitivity / LayoutUtils.width),
                                LayoutUtils.encode(LayoutUtils.height <= 0 ? 0.0
                                        : relativeY * 9.0 * 10.0 * 2.0 * 2.0 * LayoutUtils.mouseSensitivity / LayoutUtils.height));
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        v.performClick();
                    }
                    if (sender != null) sender.sendInput(114, 0, 2);
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void reset() {

        }
    }

    public final class TouchPadHandler implements TouchMode {
        public GestureDetectorCompat gestureDetector;
        public float lastX = 0, lastY = 0;
        public int pointerId = -1;
        public boolean longPressed = false;

        /**
         * The detector is built only when the outer view already exists. Without it, taps and long
         * presses are never turned into clicks, though moves still work.
         */
        public TouchPadHandler() {
            View v = view;
            if (v == null) return;
            gestureDetector = new GestureDetectorCompat(v.getContext(),
                    new GestureDetector.OnGestureListener() {
                        @Override
                        public boolean onDown(MotionEvent event) {
                            return false;
                        }

                        @Override
                        public void onShowPress(MotionEvent event) {

                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent event) {
                            // Code 100 followed by 101 on button 0 makes a single click for the
                            // tap.
                            LayoutUtils.mouse.press(sender, 100, 0, 0, 0, 0);
                            LayoutUtils.mouse.release(sender, 101, 0, 0, 0, 0);
                            return false;
                        }

                        @Override
                        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                            return false;
                        }

                        @Override
                        public void onLongPress(MotionEvent event) {
                            // Goes on only when the event time equals its down time. The press is
                            // then held and not released, and onTouch sends 101 when the finger
                            // lifts.
                            if (event.getEventTime() != event.getDownTime()) return;
                            longPressed = true;
                            LayoutUtils.mouse.press(sender, 100, 0, 0, 0, 0);
                            View curView = view;
                            if (curView != null)
                                LayoutUtils.performFeedback(curView);
                        }

                        @Override
                        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                            return false;
                        }
                    });
        }

        @Override
        public void reset() {
            // Once the detector is dropped, this handler sends no more taps or long presses, while
            // moves keep working.
            if (gestureDetector != null) {
                gestureDetector = null;
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Mouse devices still update the cursor below, but their events skip the gesture
            // detector and are not consumed.
            boolean isMouseMode = DeviceManager.isMouse(event.getDevice());
            int pointerIndex;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (sender != null) sender.setTouching(!isMouseMode);
                    pointerIndex = event.getActionIndex();
                    pointerId = event.getPointerId(pointerIndex);
                    lastX = event.getX(pointerIndex);
                    lastY = event.getY(pointerIndex);
                    // longPressed is cleared only here, at the start of the next gesture.
                    longPressed = false;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_POINTER_UP:
                    // On a pointer-up with two fingers down, the count still includes the lifting
                    // finger, so this is a two-finger tap sent as a click of button 2.
                    if (event.getPointerCount() == 2) {
                        if (sender != null) {
                            LayoutUtils.mouse.press(sender, 100, 2, 0, 0, 0);
                            LayoutUtils.mouse.release(sender, 101, 2, 0, 0, 0);
                        }
                    }
                    if (longPressed) {
                        if (sender != null) {
                            LayoutUtils.mouse.press(sender, 101, 0, 0, 0, 0);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // If the tracked pointer has gone, the pointer at index 0 is adopted. Its
                    // position becomes the last one, so this step sends a zero delta and the
                    // cursor does not jump.
                    if ((pointerIndex = event.findPointerIndex(pointerId)) == -1) {
                        lastX = event.getX();
                        lastY = event.getY();
                        pointerIndex = event.getActionIndex();
                        pointerId = event.getPointerId(pointerIndex);
                    }
                    float x = event.getX(pointerIndex), y = event.getY(pointerIndex);
                    double xx = x - lastX, yy = y - lastY;
                    lastX = x;
                    lastY = y;
                    // Relative move (flag 0). relX and relY turn the pixel delta into the
                    // session's units.
                    LayoutUtils.mouse.move(sender, 102, 0, LayoutUtils.relX(xx), LayoutUtils.relY(yy));
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                case MotionEvent.ACTION_SCROLL:
                case MotionEvent.ACTION_HOVER_ENTER:
                case MotionEvent.ACTION_HOVER_EXIT:
                case MotionEvent.ACTION_BUTTON_PRESS:
                case MotionEvent.ACTION_BUTTON_RELEASE:
                    // Hover, scroll and button actions are left unhandled, so other listeners can
                    // see them.
                    return false;
                default:
                    break;
            }
            // 鼠标事件不增加触摸事件拦截
            if (isMouseMode) {
                return false;
            }
            // Touch events still update the cursor above, and the detector only adds click
            // synthesis on top of that.
            if (gestureDetector != null) {
                gestureDetector.onTouchEvent(event);
            }
            return true;
        }
    }

    public final class CloudPcTouchHandler implements TouchMode {
        public float lastX = 0, lastY = 0, touchSlop = -1;
        public long lastTapTime = 0;
        public boolean dragging = false;
        /**
         * Three states: false for a cloud PC session, a value read from the key mappings, or null
         * while the mappings are not yet loaded. When null, the value is looked up again on each
         * touch.
         */
        public Boolean absEnabled;

        public CloudPcTouchHandler() {
            if (sender != null && sender.getRuntimeRequest() != null && sender.getRuntimeRequest().isCloudPc()) {
                absEnabled = false;
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (touchSlop < 0) {
                // Read once, on the first touch, because the constructor has no context.
                touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();

            }
            if (absEnabled == null && sender != null) {
                KeyMappingResponse.AllKeyMappingResponse allKeyMappingResponse =
                        sender.getKeyMappingController().getMappingRepo().allMappings;
                absEnabled = allKeyMappingResponse != null ? allKeyMappingResponse.isTouchMouseABSEnable() : null;
            }
            float x = event.getX(), y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (sender != null) sender.setTouching(true);
                    if (sender != null) {
                        // Because && binds tighter than ||, a quick second tap counts only if it
                        // moved past the slop on both axes. Example: with a slop of 16, a tap 300
                        // ms later and 5 px away keeps the cursor still, so a double click lands
                        // on the same spot.
                        if (((SystemClock.elapsedRealtime() - lastTapTime) > 400
                                || Math.abs(lastX - x) > touchSlop && Math.abs(lastY - y) > touchSlop) && LayoutUtils.absMode) {
                            // relocate cursor in movement threshold or 400ms for absolute mouse
                            LayoutUtils.mouse.move(sender, 102, 1, LayoutUtils.mapX(x), LayoutUtils.mapY(y));
                        }
                        // When absolute input is enabled, a press happens only in absolute mode,
                        // and dragging records it. When it is disabled or still unknown, every
                        // down presses.
                        if (Boolean.TRUE.equals(absEnabled)) {
                            if (LayoutUtils.absMode) {
                                LayoutUtils.mouse.press(sender, 100, 0, 0, 0, 0);
                                dragging = true;
                            }
                        } else {
                            LayoutUtils.mouse.press(sender, 100, 0, 0, 0, 0);
                        }
                    }
                    // elapsedRealtime here pairs with the 400 ms check on the next down.
                    lastTapTime = SystemClock.elapsedRealtime();
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Absolute mode sends the mapped finger position with flag 1. Otherwise the
                    // pixel delta is sent as a relative move with flag 0.
                    if (LayoutUtils.absMode) {
                        if (sender != null) {
                            // A move is sent only when either coordinate changed, but the last
                            // position is always updated.
                            if (lastX != x || lastY != y)
                                LayoutUtils.mouse.move(sender, 102, 1, LayoutUtils.mapX(x), LayoutUtils.mapY(y));
                        }
                        lastX = x;
                        lastY = y;
                    } else {
                        double xx = x - lastX, yy = y - lastY;
                        lastX = x;
                        lastY = y;
                        LayoutUtils.mouse.move(sender, 102, 0,
                                LayoutUtils.relX(xx), LayoutUtils.relY(yy));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_POINTER_UP:
                    if (event.getPointerCount() == 2) {
                        if (sender != null) {
                            LayoutUtils.mouse.press(sender, 100, 2, 0, 0, 0);
                            LayoutUtils.mouse.release(sender, 101, 2, 0, 0, 0);
                        }
                    }
                    if (sender != null) {
                        if (Boolean.TRUE.equals(absEnabled)) {
                            // dragging also releases a press begun in absolute mode if absMode was
                            // turned off during the touch. It is cleared so a later lift does not
                            // release twice.
                            if (LayoutUtils.absMode || dragging) {
                                LayoutUtils.mouse.press(sender, 101, 0, 0, 0, 0);
                                dragging = false;
                            }
                        } else {
                            // Without the abs setting every down pressed, so every lift releases.
                            LayoutUtils.mouse.press(sender, 101, 0, 0, 0, 0);
                        }
                    }
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                case MotionEvent.ACTION_SCROLL:
                case MotionEvent.ACTION_HOVER_ENTER:
                case MotionEvent.ACTION_HOVER_EXIT:
                case MotionEvent.ACTION_BUTTON_PRESS:
                case MotionEvent.ACTION_BUTTON_RELEASE:
                    return false;
                default:
                    break;
            }
            // Every touch action except those above is consumed, so the view never sees it.
            return true;
        }

        /**
         * Nothing is cleared, so the last tap time and position carry over to the next down.
         */
        @Override
        public void reset() {

        }
    }
}
