package org.webrtcncg;

import java.util.ArrayList;
import java.util.List;
/* Stand-in for the renamed WebRTC Android build (org.webrtcncg) that no registry serves: called members only; no media. */

public class MediaStream {
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    public final List<VideoTrack> videoTracks = new ArrayList<>();
    public final String id;

    public MediaStream(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "MediaStream " + id + " audio " + audioTracks.size() + " video " + videoTracks.size();
    }
}
