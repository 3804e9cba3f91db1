/*
 * Singleton relay: the host sets one listener and status codes reach it on the dispatching thread,
 * or are dropped when none is set.
 */
package com.telderex.micro.core;

import android.os.Bundle;

/** Hands game status codes to the listener the host set through MicroManager. */
public class MicroEventDispatcher {
    private static final MicroEventDispatcher INSTANCE = new MicroEventDispatcher();
    private OnGameStatusListener listener;

    public static MicroEventDispatcher instance() {
        return INSTANCE;
    }

    public void setOnGameStatusListener(OnGameStatusListener listener) {
        this.listener = listener;
    }

    public void dispatchGameStatus(int status, Bundle extra) {
        // The local copy means a concurrent set to null cannot cause a null dereference between
        // the check and the call.
        OnGameStatusListener l = listener;
        if (l != null) l.onGameStatus(status, extra);
    }
}
