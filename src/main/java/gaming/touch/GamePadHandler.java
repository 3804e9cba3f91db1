/*
 * Translates a physical gamepad's key and motion events into remote pad input lines for pad 0. Key
 * events find their button through GamepadBridge.keyCodeToButton, while every move event sends
 * both sticks, each axis scaled from Android's -1..1 range to a signed integer. The return value
 * tells the caller whether the event was consumed.
 */
package gaming.touch;

import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.gaming.GameSession;
import app.gaming.web.GamepadBridge;

/**
 * A physical gamepad to the remote pad: button press 112 / release 114 "op pad 0 button" (button
 * numbers as in GamepadBridge), sticks 113 "113 pad stick x y" (stick 1 left, 2 right, -32767..32767).
 */
public final class GamePadHandler {
    private GamePadHandler() {
    }

    public static boolean handle(GameSession sender, InputEvent event) {
        if (sender == null || event == null) {
            return false;
        }
        if (event instanceof KeyEvent) {
            KeyEvent key = (KeyEvent) event;
            Integer button = GamepadBridge.keyCodeToButton.get(key.getKeyCode());
            // Repeats of a mapped button are consumed without sending anything; an unmapped key
            // returns false so another handler can take it.
            if (button == null || key.getRepeatCount() > 0) {
                return button != null;
            }
            // Any action other than ACTION_DOWN is sent as a release.
            sender.sendInput(key.getAction() == KeyEvent.ACTION_DOWN ? 112 : 114, 0, 0, button);
            return true;
        }
        MotionEvent motion = (MotionEvent) event;
        if (motion.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return false;
        }
        sender.sendInput(113, 0, 1, axis(motion, MotionEvent.AXIS_X), axis(motion, MotionEvent.AXIS_Y));
        sender.sendInput(113, 0, 2, axis(motion, MotionEvent.AXIS_Z), axis(motion, MotionEvent.AXIS_RZ));
        return true;
    }

    /**
     * An axis value of 0.5 becomes 16383.5, which encode rounds to 16384; -1 becomes -32767.
     */
    static int axis(MotionEvent event, int axis) {
        return LayoutUtils.encode(event.getAxisValue(axis) * 32767);
    }
}
