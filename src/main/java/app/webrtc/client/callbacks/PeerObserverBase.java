/*
 * Gives every PeerConnection.Observer callback an empty body, so a subclass overrides just the
 * events it handles and the rest are ignored.
 */
package app.webrtc.client.callbacks;

import org.webrtcncg.IceCandidate;
import org.webrtcncg.MediaStream;
import org.webrtcncg.PeerConnection;

/** A peer-connection observer that ignores everything; RtcClient overrides what it uses. */
public class PeerObserverBase implements PeerConnection.Observer {
    @Override
    public void onSignalingChange(PeerConnection.SignalingState state) {
    }

    /**
     * Connection state changes are ignored here.
     */
    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
    }

    /**
     * Gathered candidates are dropped unless a subclass overrides this.
     */
    @Override
    public void onIceCandidate(IceCandidate candidate) {
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
    }

    @Override
    public void onAddStream(MediaStream stream) {
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
    }

    /**
     * The channel arrives as Object, so an override must cast it before use.
     */
    @Override
    public void onDataChannel(Object channel) {
    }

    @Override
    public void onRenegotiationNeeded() {
    }
}
