/*
 * Groups the floating ball's bus event types with a small handler that creates and places the ball
 * view. FloatingHandler builds the ball lazily on the first show and reuses it afterwards, so
 * repeated show calls never duplicate the view or its click listener. Each tap posts a TapEvent
 * with shown set to true on EventBusHolder.bus. The event classes carry only final flags, except
 * TapEvent.byUser, which starts as true and can be changed after construction.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.view.View;
import android.widget.FrameLayout;

import app.event.EventBusHolder;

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

    /** The floating ball was tapped: opens the in-game menu. */
    public static class TapEvent {
        public final boolean shown;
        /** Opened by the player's tap (counts as having seen the menu's new badge). */
        public boolean byUser = true;

        public TapEvent(boolean shown) {
            this.shown = shown;
        }
    }

    /** Puts the ball over a game container; a tap posts TapEvent. hidden: no red badge. */
    public static class FloatingHandler {
        public View ball;
        public boolean hidden = true;

        public void show(FrameLayout container) {
            // The view and its listener are made once; later calls reuse both.
            if (ball == null) {
                ball = new View(container.getContext());
                ball.setOnClickListener(v -> EventBusHolder.bus.post(new TapEvent(true)));
            }
            // The ball is added only when it has no parent, so calling show twice on the same
            // container adds it once. A ball still attached elsewhere is not moved.
            if (ball.getParent() == null) {
                // The size is 44 dp converted to pixels, for example 88 px at density 2.0.
                int size = (int) (44 * container.getResources().getDisplayMetrics().density);
                container.addView(ball, new FrameLayout.LayoutParams(size, size));
            }
            ball.setVisibility(View.VISIBLE);
        }

        public void hide() {
            // Hiding uses GONE rather than removal, so the next show only has to make the view
            // visible again.
            if (ball != null) ball.setVisibility(View.GONE);
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }
    }
}
