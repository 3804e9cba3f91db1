/*
 * Bridges SDP callbacks to one OfferCallback: success passes the SDP text and either failure
 * passes null, so the callback must treat null as failure; a successful set passes nothing.
 */
package app.webrtc.client.helper;

import app.webrtc.client.RtcApi;

import org.webrtcncg.SdpObserver;
import org.webrtcncg.SessionDescription;

/** Hands a created offer's SDP (or null on failure) to the callback. */
public final class OfferObserver implements SdpObserver {
    private final RtcApi.OfferCallback callback;

    public OfferObserver(RtcApi.OfferCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        // Only the text is passed on; the description type is dropped.
        callback.onResult(sdp.description);
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(String error) {
        callback.onResult(null);
    }

    @Override
    public void onSetFailure(String error) {
        callback.onResult(null);
    }
}
