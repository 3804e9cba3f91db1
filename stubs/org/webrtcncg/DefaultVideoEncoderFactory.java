package org.webrtcncg;
/* Stand-in for the renamed WebRTC Android build (org.webrtcncg) that no registry serves: called members only; no media. */

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    /**
     * Arguments ignored; builds no encoders.
     */
    public DefaultVideoEncoderFactory(EglBase.Context context, boolean enableIntelVp8, boolean enableH264HighProfile) {
    }
}
