/*
 * Immutable code-and-message pair from a failed launch step; toString gives both, for example
 * LauncherError(500, busy).
 */
package app.gaming.session.launcher;

/** A launch step's server error: its code and message. */
public class LauncherError {
    public final int code;
    public final String message;

    public LauncherError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "LauncherError(" + code + ", " + message + ")";
    }
}
