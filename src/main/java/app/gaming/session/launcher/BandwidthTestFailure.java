/*
 * Immutable result of a bandwidth test that fell short. detected false means the bps figure was
 * not really measured, and toString shows both fields.
 */
package app.gaming.session.launcher;

/** A bandwidth test that did not reach what the game needs: whether it really measured, and the bps it got. */
public class BandwidthTestFailure {
    public final boolean detected;
    public final long bps;

    public BandwidthTestFailure(boolean detected, long bps) {
        this.detected = detected;
        this.bps = bps;
    }

    @Override
    public String toString() {
        return "BandwidthTestFailure(detected=" + detected + ", bps=" + bps + ")";
    }
}
