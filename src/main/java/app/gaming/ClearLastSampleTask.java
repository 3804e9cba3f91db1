/*
 * Runnable that clears the owning RtcReporter's stored previous sample, so the next report has no
 * baseline.
 */
package app.gaming;

public final class ClearLastSampleTask implements Runnable {
    public final RtcReporter owner;

    public ClearLastSampleTask(RtcReporter owner) {
        this.owner = owner;
    }

    @Override public final void run() {
        this.owner.lastSample = null;
    }
}
