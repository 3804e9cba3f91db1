package app.gaming;

import app.webrtc.client.RtcClient;

/** A game screen (activity or fragment) showing a stream: hands out its stream view. */
public interface GameHost {
    RtcClient getView();
}
