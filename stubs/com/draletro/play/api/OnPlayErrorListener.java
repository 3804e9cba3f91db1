/* Stand-in for the cloud-play SDK (renderer/streaming host) type of the same name; only what the tree calls. */
package com.draletro.play.api;

public interface OnPlayErrorListener {
    void onPlayError(int code, String message);
}
