/*
 * Only a holder for PopupEvent: the private constructor keeps the outer class from being
 * instantiated, and the event carries just the accept action.
 */
package gaming.ui;

/** The live-stream popup over a running game. */
public final class LivePopupHandler {
    private LivePopupHandler() {
    }

    /** Asks the screen to offer the live stream; open runs when the player accepts. */
    public static final class PopupEvent {
        public final Runnable open;

        public PopupEvent(Runnable open) {
            this.open = open;
        }
    }
}
