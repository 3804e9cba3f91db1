package org.webrtcncg;
/* Stand-in for the renamed WebRTC Android build (org.webrtcncg) that no registry serves: called members only; no media. */

public class VideoFrame {
    /**
     * Carries only a size, no buffer, unlike WebRTC.
     */
    public final int width;
    public final int height;

    public VideoFrame(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
