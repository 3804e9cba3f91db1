/* Stand-in for the cloud-play SDK (renderer/streaming host) type of the same name; only what the tree calls. */
package com.draletro.play.api;

/** Data the game sends back over the game-data channel. */
public interface OnGameDataListener {
    void onGameData(byte[] data);
}
