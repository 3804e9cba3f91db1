/*
 * Carries two frame-rate flags as an immutable event; both are fixed when it is built and read
 * straight from the public fields.
 */
package app.mobile.menu;

/** The stream's frame rate is known: lockFps when 60 fps is not supported, authFps while it runs at "30". */
public final class SocketConnectedEvent {
    public final boolean lockFps;
    public final boolean authFps;

    public SocketConnectedEvent(boolean lockFps, boolean authFps) {
        this.lockFps = lockFps;
        this.authFps = authFps;
    }
}
