/*
 * Runnable that pauses the held game session each time it runs, and keeps no other state.
 */
package app.mobile;

import app.gaming.GameSession;

public final class ActionRunnable implements Runnable {

    public final GameSession controller ;

    public ActionRunnable(GameSession controller) {
        this.controller = controller ;
    }

    @Override
    public final void run() {
        controller.pause();
    }
}
