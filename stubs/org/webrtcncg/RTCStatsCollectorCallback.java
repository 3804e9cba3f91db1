package org.webrtcncg;
/* Stand-in for the renamed WebRTC Android build (org.webrtcncg) that no registry serves: called members only; no media. */

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);
}
