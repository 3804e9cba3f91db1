package org.webrtcncg;
/* Stand-in for the renamed WebRTC Android build (org.webrtcncg) that no registry serves: called members only; no media. */

public class MediaStreamTrack {
    public final String id;
    public boolean enabled = true;

    public MediaStreamTrack(String id) {
        this.id = id;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    /**
     * Empty; WebRTC frees the native track.
     */
    public void dispose() {
    }
}
