/*
 * Tracks which physical mouse buttons the remote still sees as pressed, and owns the soft cursor's
 * state. releaseButtons sends a 101 release for each tracked button missing from the held mask and
 * clears its flag, so each press gets one release. handleBackKey maps the system back key to a
 * mouse button or to ESCAPE, depending on its source.
 */
package gaming.touch;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.gaming.GameSession;
import common.text.MessageBuilder;

/**
 * The physical mouse: buttons held (released with 101 "101 button mode x y stamp"), the soft
 * cursor, and the once-only "no pointer capture" toast. Also the physical back key, which a mouse
 * sends for its right button.
 */
public final class MouseState {
    public final CursorState cursorState = new CursorState();
    public boolean leftDown = false, middleDown = false, rightDown = false;
    public boolean unsupportedToastShown = false;

    /** Releases, at the absolute point (x, y), every button still marked down and not in held. */
    public void releaseButtons(GameSession sender, int x, int y, MotionEvent event, int held) {
        if (leftDown && (held & MotionEvent.BUTTON_PRIMARY) == 0) {
            leftDown = false;
            sender.sendInput(101, 0, 1, x, y, MessageBuilder.eventStamp(event));
        }
        if (middleDown && (held & MotionEvent.BUTTON_TERTIARY) == 0) {
            middleDown = false;
            sender.sendInput(101, 1, 1, x, y, MessageBuilder.eventStamp(event));
        }
        if (rightDown && (held & MotionEvent.BUTTON_SECONDARY) == 0) {
            rightDown = false;
            sender.sendInput(101, 2, 1, x, y, MessageBuilder.eventStamp(event));
        }
    }

    /** Back from a mouse is its right button (100/101 button 2); from a keyboard it is ESCAPE. */
    public static boolean handleBackKey(GameSession sender, KeyEvent event) {
        // Repeats are consumed without sending anything; only a null sender leaves the key
        // unhandled.
        if (sender == null || event == null || event.getRepeatCount() > 0) {
            return sender != null;
        }
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        // Compares against the whole SOURCE_MOUSE mask, because the constant carries pointer class
        // bits that touchscreens share.
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
            sender.sendInput(down ? 100 : 101, 2, 0, 0, 0);
        } else {
            sender.sendInput(down ? 104 : 105, KeyEvent.KEYCODE_ESCAPE, "ESCAPE", 0);
        }
        return true;
    }
}
