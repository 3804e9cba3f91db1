/*
 * Receives a finished bandwidth test's URL, its speed and any error.
 */
package app.speedtest;

/** The end of a bandwidth test: the bits per second measured, or the error that stopped it. */
public interface BandwidthCallback {
    void onDetected(String url, long bps, Exception error);
}
