/* Stand-in for the cloud-play SDK (renderer/streaming host) type of the same name; only what the tree calls. */
package com.draletro.play.api;

public interface OnPlayNetStatusListener {
    /** Round-trip time of the stream, in ms. */
    void onNetStatus(int rtt);
}
