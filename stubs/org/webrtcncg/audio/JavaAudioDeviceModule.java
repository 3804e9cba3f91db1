package org.webrtcncg.audio;

import android.content.Context;
/* Stand-in for the renamed WebRTC Android build (org.webrtcncg) that no registry serves: called members only; no media. */

public class JavaAudioDeviceModule implements AudioDeviceModule {
    public interface AudioRecordStateCallback {
        void onWebRtcAudioRecordStart();

        void onWebRtcAudioRecordStop();
    }

    public interface AudioTrackStateCallback {
        void onWebRtcAudioTrackStart();

        void onWebRtcAudioTrackStop();
    }

    public boolean speakerOn;
    public boolean recordEnabled;
    public boolean microphoneMute;

    public static Builder builder(Context context) {
        return new Builder();
    }

    /**
     * Every setter ignores its argument, unlike WebRTC, which applies these options to the module.
     */
    public static class Builder {
        public Builder setUseHardwareAcousticEchoCanceler(boolean b) { return this; }
        public Builder setUseHardwareNoiseSuppressor(boolean b) { return this; }
        public Builder setAudioRecordStateCallback(AudioRecordStateCallback c) { return this; }
        public Builder setAudioTrackStateCallback(AudioTrackStateCallback c) { return this; }
        public Builder setUseStereoInput(boolean b) { return this; }
        public Builder setUseStereoOutput(boolean b) { return this; }
        public Builder setAudioSource(int source) { return this; }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule();
        }
    }

    @Override
    public void setSpeakerOn(boolean on) { speakerOn = on; }

    @Override
    public void setRecordEnabled(boolean enabled) { recordEnabled = enabled; }

    @Override
    public void setMicrophoneMute(boolean mute) { microphoneMute = mute; }

    /**
     * Frees nothing, unlike WebRTC, which releases the native module.
     */
    @Override
    public void release() { }
}
