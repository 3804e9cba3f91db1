package com.netease.android.cloudgame.gaming.view.menu;

/**
 * The in-game floating ball (menu entry). Holds the bus events around it; the menus post and
 * subscribe them.
 */
public class BallView {
    /** The "hide floating ball" switch changed (enabled: auto-hide on). */
    public static class HideEvent {
        public final boolean enabled;

        public HideEvent(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /** The ball is shown again (after leaving the key editor). */
    public static class Event {
    }

    /** Menu open state of the ball changed (open: the menu is showing). */
    public static class StateEvent {
        public final boolean open;

        public StateEvent(boolean open) {
            this.open = open;
        }
    }
}
