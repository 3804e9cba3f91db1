package org.webrtcncg;
/* Stand-in for the renamed WebRTC Android build (org.webrtcncg) that no registry serves: called members only; no media. */

public class StatsReport {
    public final String id;
    public final String type;

    /**
     * Holds no timestamp or values, unlike WebRTC.
     */
    public StatsReport(String id, String type) {
        this.id = id;
        this.type = type;
    }
}
