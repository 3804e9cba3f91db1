/*
 * Only holds the Status enum; the private constructor keeps the class from being instantiated.
 */
package com.netease.android.cloudgame.gaming.Input.virtualview;

/** The joystick ball of an on-screen pad; its touch states. */
public final class JoyPadBallView {
    private JoyPadBallView() {
    }

    public enum Status {
        NONE,
        IDEL,
        MOVING
    }
}
