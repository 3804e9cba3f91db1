package app.webrtc.client.helper;

import android.app.Activity;

import org.webrtcncg.EglBase;
import org.webrtcncg.PeerConnectionFactory;
import org.webrtcncg.VideoTrack;

/** The local camera track sent when the offer is sendrecv. */
public final class CameraCapturer {
    private VideoTrack track;

    public CameraCapturer(Activity activity, EglBase eglBase, PeerConnectionFactory factory) {
    }

    public VideoTrack createVideoTrack() {
        track = new VideoTrack("ARDAMSv0");
        return track;
    }

    public void release() {
        if (track != null) {
            track.dispose();
            track = null;
        }
    }
}
