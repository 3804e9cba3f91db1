/*
 * Keeps one track at a time: createVideoTrack replaces the stored track, handleCommand toggles
 * whether it is enabled and notifies listener, and release disposes it.
 */
package app.webrtc.client.helper;

import android.app.Activity;

import org.webrtcncg.EglBase;
import org.webrtcncg.PeerConnectionFactory;
import org.webrtcncg.VideoTrack;

/** The local camera track sent when the offer is sendrecv. */
public final class CameraCapturer {
    /** Camera state changes ("open", "close", "error") for whoever sent the last command. */
    public interface CameraListener {
        void onCameraState(String state, String reason);
    }

    private VideoTrack track;
    public CameraListener listener;

    public CameraCapturer(Activity activity, EglBase eglBase, PeerConnectionFactory factory) {
    }

    public VideoTrack createVideoTrack() {
        track = new VideoTrack("ARDAMSv0");
        return track;
    }

    /** "openCamera" / "closeCamera" enable or disable the local track; false when there is none or the op is unknown. */
    public boolean handleCommand(CameraCommand command) {
        boolean open = "openCamera".equals(command.op);
        // Op "openCamera" with a track enables it and reports "open"; op "zoom" returns false and
        // changes nothing; facing and showToast are not read here.
        if (track == null || (!open && !"closeCamera".equals(command.op))) {
            return false;
        }
        track.setEnabled(open);
        if (listener != null) {
            listener.onCameraState(open ? "open" : "close", "");
        }
        return true;
    }

    public void release() {
        if (track != null) {
            track.dispose();
            // Cleared after dispose, so a second release does nothing and later commands return
            // false.
            track = null;
        }
    }
}
