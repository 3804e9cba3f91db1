package org.webrtcncg;
/* Stand-in for the renamed WebRTC Android build (org.webrtcncg) that no registry serves: called members only; no media. */

public class AudioTrack extends MediaStreamTrack {
    public double volume = 1.0;

    public AudioTrack(String id) {
        super(id);
    }

    /**
     * Only stored; WebRTC applies it to the audio.
     */
    public void setVolume(double volume) {
        this.volume = volume;
    }
}
