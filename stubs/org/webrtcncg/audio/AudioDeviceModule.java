package org.webrtcncg.audio;
/* Stand-in for the renamed WebRTC Android build (org.webrtcncg) that no registry serves: called members only; no media. */

public interface AudioDeviceModule {
    void setSpeakerOn(boolean on);

    void setRecordEnabled(boolean enabled);

    void setMicrophoneMute(boolean mute);

    void release();
}
