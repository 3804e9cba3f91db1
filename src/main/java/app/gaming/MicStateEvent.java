/*
 * Immutable event that carries whether the cloud PC's microphone input is now on, together with an
 * optional reason.
 */
package app.gaming;

/** Posted when the cloud PC's microphone input is switched on or off; reason may be null. */
public final class MicStateEvent {
    public final boolean enabled;
    public final String reason;

    public MicStateEvent(boolean enabled, String reason) {
        this.enabled = enabled;
        this.reason = reason;
    }
}
