/*
 * Logs the audio device module's record start and stop under tag RTCClient via RenderManager.log,
 * which prefers the installed RtcLogger over Logger2.
 */
package app.webrtc.client.callbacks;

import app.webrtc.client.RenderManager;

import org.webrtcncg.audio.JavaAudioDeviceModule;

public final class AudioRecordCallback implements JavaAudioDeviceModule.AudioRecordStateCallback {
    @Override
    public void onWebRtcAudioRecordStart() {
        RenderManager.instance().log("RTCClient", "audio record start");
    }

    @Override
    public void onWebRtcAudioRecordStop() {
        RenderManager.instance().log("RTCClient", "audio record stop");
    }
}
