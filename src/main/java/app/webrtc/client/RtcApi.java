/*
 * Callers attach the render view, pass a remote offer to handleRemoteOffer and get the local
 * answer through an AnswerCallback; stats and created offers also come back through single-method
 * callbacks.
 */
package app.webrtc.client;

import android.app.Activity;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The game stream: a render view attached to the screen, the remote offer answered, and audio,
 * mic and stats around it.
 */
public interface RtcApi {
    /** Gets the local answer SDP once ICE gathering is complete. */
    interface AnswerCallback {
        void send(String answerSdp);
    }

    /** Peer-connection state changes: (what, state), e.g. ("IceConnectionState", "FAILED"). */
    interface StatusListener {
        void onStatus(String what, String state);
    }

    /** Gets the result of a start: the local answer to the offer it was given. */
    interface Callback extends AnswerCallback {
    }

    interface StatsCallback {
        void onStats(String stats);
    }

    interface OfferCallback {
        void onResult(String offerSdp);
    }

    View attachView(Activity activity, ConstraintLayout layout);

    void release();

    boolean setMicMute(boolean mute);

    void setRenderRotate(boolean rotate);

    void setSpeakerOn(boolean on);

    void setVideoSize(String size);

    /**
     * The answer comes back through callback.send rather than as a return value.
     */
    void handleRemoteOffer(String offer, AnswerCallback callback);

    void hangUp();

    void getStats(StatsCallback callback);

    void getStatsReports(StatsCallback callback);

    /**
     * The offer text comes back through the callback; with OfferObserver, a failed creation gives
     * null.
     */
    void createOffer(OfferCallback callback);
}
