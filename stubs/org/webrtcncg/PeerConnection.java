package org.webrtcncg;

import java.util.ArrayList;
import java.util.List;
/* Stand-in for the renamed WebRTC Android build (org.webrtcncg) that no registry serves: called members only; no media. */
/**
 * Runs the signalling steps of a peer connection without media: a remote offer is taken, an
 * answer is made from it, and setting it as local gathers one host candidate, completes gathering
 * and reports CONNECTED. A video section in the offer adds a remote stream with one video track.
 */
public class PeerConnection {
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public interface Observer {
        void onSignalingChange(SignalingState state);

        void onIceConnectionChange(IceConnectionState state);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState state);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(Object channel);

        void onRenegotiationNeeded();
    }

    public static class IceServer {
        public final String uri;

        public IceServer(String uri) {
            this.uri = uri;
        }
    }

    public static class RTCConfiguration {
        public final List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private final Observer observer;
    public final List<MediaStreamTrack> localTracks = new ArrayList<>();
    public SessionDescription remoteDescription;
    public SessionDescription localDescription;
    public MediaStream remoteStream;
    public int minBitrate, startBitrate, maxBitrate;
    private boolean closed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public boolean addTrack(MediaStreamTrack track, List<String> streamIds) {
        localTracks.add(track);
        return true;
    }

    public boolean setBitrate(Integer min, Integer current, Integer max) {
        minBitrate = min == null ? 0 : min;
        startBitrate = current == null ? 0 : current;
        maxBitrate = max == null ? 0 : max;
        return true;
    }

    /**
     * Unlike WebRTC, where SdpObserver and Observer callbacks arrive later on the signaling
     * thread, every callback here runs synchronously inside this call, before it returns.
     */
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (closed || sdp == null || sdp.description == null || !sdp.description.startsWith("v=0")) {
            sdpObserver.onSetFailure("bad remote description");
            return;
        }
        remoteDescription = sdp;
        observer.onSignalingChange(SignalingState.HAVE_REMOTE_OFFER);
        sdpObserver.onSetSuccess();
        if (sdp.description.contains("m=video")) {
            remoteStream = new MediaStream("remote");
            remoteStream.videoTracks.add(new VideoTrack("video0"));
            if (sdp.description.contains("m=audio")) remoteStream.audioTracks.add(new AudioTrack("audio0"));
            observer.onAddStream(remoteStream);
        }
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (closed || remoteDescription == null) {
            sdpObserver.onCreateFailure("no remote offer");
            return;
        }
        StringBuilder answer = new StringBuilder("v=0\r\no=- 2 2 IN IP4 127.0.0.1\r\n");
        for (String line : remoteDescription.description.split("\r\n")) {
            if (line.startsWith("s=") || line.startsWith("t=") || line.startsWith("m=") || line.startsWith("a=rtpmap")) {
                answer.append(line).append("\r\n");
            }
        }
        answer.append("a=ice-ufrag:local\r\na=ice-pwd:local\r\na=")
                .append(localTracks.isEmpty() ? "recvonly" : "sendrecv").append("\r\n");
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, answer.toString()));
    }

    /**
     * Unlike WebRTC, the offer is a fixed SDP with no media sections, whatever tracks were added.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER,
                "v=0\r\no=- 3 3 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"));
    }

    /**
     * Unlike WebRTC, which gathers real candidates and connects only after connectivity checks,
     * one loopback host candidate and CONNECTED are reported at once.
     */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (closed) {
            sdpObserver.onSetFailure("closed");
            return;
        }
        localDescription = sdp;
        observer.onSignalingChange(SignalingState.STABLE);
        sdpObserver.onSetSuccess();
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 40000 typ host"));
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
    }

    /**
     * Stats of this connection: whether it is connected, the time on the elapsed-time clock, and no frames or
     * bytes (no media flows).
     */
    public void getStats(RTCStatsCollectorCallback callback) {
        long nowMs = android.os.SystemClock.elapsedRealtime();
        RTCStatsReport report = new RTCStatsReport(nowMs * 1000);
        boolean connected = !closed && localDescription != null;
        report.stats.put("connected", connected);
        report.stats.put("timestampMs", nowMs);
        report.stats.put("framesReceived", 0);
        report.stats.put("framesDecoded", 0);
        report.stats.put("framesPerSecond", 0);
        report.stats.put("bytesReceived", 0);
        callback.onStatsDelivered(report);
    }

    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        statsObserver.onComplete(new StatsReport[]{new StatsReport("conn", "googCandidatePair")});
        return true;
    }

    public void close() {
        if (closed) return;
        closed = true;
        observer.onIceConnectionChange(IceConnectionState.CLOSED);
        observer.onSignalingChange(SignalingState.CLOSED);
    }

    /**
     * Only closes; in WebRTC dispose also frees the native connection.
     */
    public void dispose() {
        close();
    }
}
