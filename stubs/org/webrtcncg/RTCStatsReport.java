package org.webrtcncg;

import java.util.HashMap;
import java.util.Map;
/* Stand-in for the renamed WebRTC Android build (org.webrtcncg) that no registry serves: called members only; no media. */

public class RTCStatsReport {
    public final long timestampUs;
    /**
     * Values are Object here; WebRTC maps ids to RTCStats.
     */
    public final Map<String, Object> stats = new HashMap<>();

    public RTCStatsReport(long timestampUs) {
        this.timestampUs = timestampUs;
    }

    public Map<String, Object> getStatsMap() {
        return stats;
    }
}
