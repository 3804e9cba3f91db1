/* Stand-in for the cloud-play SDK (renderer/streaming host) type of the same name; only what the tree calls. */
package com.draletro.play.api;

/** Session status; message is the text the SDK shows for it (e.g. the queue position). */
public interface OnPlayStatusListener {
    /** Waiting in the server's queue. */
    int STATUS_QUEUE = 1001;
    /** The first frame is on the render view. */
    int STATUS_FIRST_FRAME = 1002;

    void onPlayStatus(int status, long value1, long value2, long value3, String message);
}
