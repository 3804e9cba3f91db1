/*
 * Gives code that holds any game screen, activity or fragment, one way to reach its stream view.
 */
package app.gaming;

import app.webrtc.client.RtcClient;

/**
 * A game screen (activity or fragment) showing a stream. A game activity's view is its stream view;
 * a fragment's view (Fragment.getView) is its layout, so a fragment answers the stream as its game view.
 */
public interface GameHost {
    Object getView();

    /** The stream view. */
    default RtcClient getGameView() {
        // A non-null view of any other type throws ClassCastException here, so a screen whose view
        // is not the stream must override this.
        return (RtcClient) getView();
    }
}
