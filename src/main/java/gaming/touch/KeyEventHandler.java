/*
 * Sends physical keyboard keys to the remote as press or release lines carrying the Android key
 * code, its name and the meta state. Events from a gamepad device go to GamePadHandler first,
 * which keeps pad buttons off the keyboard path.
 */
package gaming.touch;

import android.view.InputEvent;
import android.view.KeyEvent;

import app.gaming.GameSession;

/**
 * Keys of a physical keyboard to the remote: 104 press / 105 release "op keyCode name state"
 * (as the on-screen keyboard sends them); a gamepad's keys go to its pad (GamePadHandler). Repeats are
 * dropped; other events are not handled.
 */
public final class KeyEventHandler {

    public boolean handle(GameSession sender, InputEvent event) {
        if (sender == null || !(event instanceof KeyEvent)) {
            return false;
        }
        KeyEvent key = (KeyEvent) event;
        if (app.gaming.DeviceManager.isGamepad(key.getDevice())) {
            return GamePadHandler.handle(sender, event);
        }
        if (key.getRepeatCount() > 0) {
            return true;
        }
        // KEYCODE_A becomes "A".
        String name = KeyEvent.keyCodeToString(key.getKeyCode()).replace("KEYCODE_", "");
        sender.sendInput(key.getAction() == KeyEvent.ACTION_DOWN ? 104 : 105, key.getKeyCode(), name,
                key.getMetaState());
        return true;
    }
}
