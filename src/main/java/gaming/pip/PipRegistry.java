/*
 * A shared list of listeners that onHomeKeyPressed notifies while holding the list's lock.
 */
package gaming.pip;

import java.util.ArrayList;
import java.util.List;

/** The PiP listeners of the running game; lock the list while changing or walking it. */
public final class PipRegistry {
    public static final List<PipListener> listeners = new ArrayList<>();

    public static void onHomeKeyPressed() {
        synchronized (listeners) {
            // Walking a copy lets a listener unregister itself during the call; the lock is
            // reentrant, so that works on the same thread.
            for (PipListener listener : new ArrayList<>(listeners)) listener.onHomeKeyPressed();
        }
    }
}
