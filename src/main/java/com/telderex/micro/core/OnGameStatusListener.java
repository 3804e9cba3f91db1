/*
 * Single-method callback set through MicroEventDispatcher and called on the dispatching thread.
 */
package com.telderex.micro.core;

import android.os.Bundle;

/** Host callback for game status codes (e.g. 2560 when the player asks to install the real game). */
public interface OnGameStatusListener {
    void onGameStatus(int status, Bundle extra);
}
