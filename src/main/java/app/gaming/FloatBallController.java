/*
 * Contract for the floating ball's auto-hide: game-view touches go to handleEvent, refresh
 * re-reads the setting, and Listener hears each visibility change.
 */
package app.gaming;

import android.view.MotionEvent;

/** The in-game floating ball's auto-hide: touches show it, a quiet period hides it again. */
public interface FloatBallController {
    interface Listener {
        void onVisibilityChanged(boolean hidden);
    }

    /** Re-reads whether auto-hide is on. */
    void refresh();

    /** A touch seen on the game view (isClickDrawer: on the ball itself). */
    void handleEvent(MotionEvent event, boolean isClickDrawer);
}
