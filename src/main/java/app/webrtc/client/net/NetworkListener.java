/*
 * Keeps the last connection type in a volatile field and logs each change as the old type, then
 * the new one; the first change logs null as the old type.
 */
package app.webrtc.client.net;

import org.webrtcncg.NetworkMonitor;

import app.log.Logger2;

/** Hears the WebRTC network monitor while stats are sampled; a change of network is logged with the stream stats. */
public final class NetworkListener implements NetworkMonitor.NetworkObserver {
    public volatile NetworkMonitor.ConnectionType lastType;

    @Override
    public void onConnectionTypeChanged(NetworkMonitor.ConnectionType type) {
        Logger2.info("RtcReporter", "network changed", lastType, type);
        lastType = type;
    }
}
