package gaming.touch;

import app.gaming.GameSession;

/**
 * Groups mapped-key, mouse and back-key state with a session. It starts inactive with no sender.
 */
public final class InputState {
    public final KeyEventHandler mappedDeviceHandler = new KeyEventHandler();
    public final MouseState mouseState = new MouseState();
    public GameSession sender = null;
    public boolean active = false;
}
