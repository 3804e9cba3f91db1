package gaming.touch;

import app.gaming.GameSession;

/**
 * Groups touch and back-key state with a session. It starts inactive with no sender.
 */
public final class InputState {
    public final TouchState touchState = new TouchState();
    public final BackKeyDispatcher mouseState = new BackKeyDispatcher();
    public GameSession sender = null;
    public boolean active = false;
}
