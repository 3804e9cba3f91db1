package org.webrtcncg;
/* Stand-in for the renamed WebRTC Android build (org.webrtcncg) that no registry serves: called members only; no media. */

/** The build's MediaCodec decoder that renders straight to the app's render target. */
public class CodecVideoDecoderFactory implements VideoDecoderFactory {
    public CodecVideoDecoderFactory(EglBase.Context context) {
    }
}
