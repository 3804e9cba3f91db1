/*
 * Logs the playback track's start and stop from the audio device module under tag RTCClient
 * through RenderManager.log, so the installed RtcLogger gets them when one is set.
 */
package app.webrtc.client.callbacks;

import app.webrtc.client.RenderManager;

import org.webrtcncg.audio.JavaAudioDeviceModule;

public final class AudioTrackCallback implements JavaAudioDeviceModule.AudioTrackStateCallback {
    @Override
    public void onWebRtcAudioTrackStart() {
        RenderManager.instance().log("RTCClient", "audio track start");
    }

    @Override
    public void onWebRtcAudioTrackStop() {
        RenderManager.instance().log("RTCClient", "audio track stop");
    }
}
