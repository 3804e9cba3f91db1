/*
 * Chains the answer after the remote description: only a successful set calls
 * actionWebrtcCreateAnswer, and both failure callbacks go to reportSdpFailure with the tag.
 */
package app.webrtc.client;

import org.webrtcncg.SdpObserver;
import org.webrtcncg.SessionDescription;

/** Once the remote offer is set, the answer is created; a failure is reported as INITFAILED. */
public final class SetRemoteObserver implements SdpObserver {
    private final RtcClient client;
    private final String tag;

    public SetRemoteObserver(RtcClient client, String tag) {
        this.client = client;
        this.tag = tag;
    }

    /**
     * Setting a description produces none, so nothing is done here.
     */
    @Override
    public void onCreateSuccess(SessionDescription sdp) {
    }

    @Override
    public void onSetSuccess() {
        client.actionWebrtcCreateAnswer();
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
