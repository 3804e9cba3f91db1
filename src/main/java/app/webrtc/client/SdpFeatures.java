/*
 * Plain mutable fields without synchronisation, with one instance shared through
 * RenderManager.sdpFeatures(); by default dtls is on, rsFec is off at version 1, and encryption is
 * not disabled.
 */
package app.webrtc.client;

/**
 * SDP and WebRTC options of this client: sent in the mobile auth when enabled, and read back from
 * the offer (dtls, rsFec) before the peer connection is built.
 */
public final class SdpFeatures {
    public boolean enabled = false;
    public boolean dtls = true;
    public boolean rsFec = false;
    public int rsfecVersion = 1;
    public boolean spsPpsIdr = false;
    public boolean disableEncryption = false;
    public boolean genericFrameDescriptor = false;
    /** Extra field trials, "Name/Value/" pairs. */
    public String extraTrial = "";
}
