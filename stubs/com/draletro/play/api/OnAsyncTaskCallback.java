/* Stand-in for the cloud-play SDK (renderer/streaming host) type of the same name; only what the tree calls. */
package com.draletro.play.api;

/** Answer of an asynchronous session call: code 0 is success. */
public interface OnAsyncTaskCallback {
    void onResult(int code, String message);
}
