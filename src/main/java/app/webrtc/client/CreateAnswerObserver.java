/*
 * Handles both steps of the answer: creation stores the SDP text on the client and sets it locally
 * with this same observer, so creation and set failures both reach reportSdpFailure under the tag.
 */
package app.webrtc.client;

import org.webrtcncg.SdpObserver;
import org.webrtcncg.SessionDescription;

/**
 * The created answer becomes the local description; it is kept in localSdp, where the gathered
 * candidates are inlined before it is sent.
 */
public final class CreateAnswerObserver implements SdpObserver {
    private final RtcClient client;
    private final String tag;

    public CreateAnswerObserver(RtcClient client, String tag) {
        this.client = client;
        this.tag = tag;
    }

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        client.localSdp = sdp.description;
        // Without a peer connection, the answer text is still stored but not applied.
        if (client.peerConnection != null) {
            client.peerConnection.setLocalDescription(this, sdp);
        }
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(String error) {
        onSetFailure(error);
    }

    @Override
    public void onSetFailure(String error) {
        client.reportSdpFailure(tag, error);
    }
}
