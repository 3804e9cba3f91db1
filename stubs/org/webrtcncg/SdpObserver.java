package org.webrtcncg;
/* Stand-in for the renamed WebRTC Android build (org.webrtcncg) that no registry serves: called members only; no media. */

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
