/* Stand-in for the cloud-play SDK (renderer/streaming host) type of the same name; only what the tree calls. */
package com.draletro.core.helper;

import com.draletro.play.api.OnPlayStatusListener;

/** Dispatches SDK events to the listeners the app set. */
public final class APPListenerHelper {
    private static final APPListenerHelper INSTANCE = new APPListenerHelper();
    public OnPlayStatusListener playStatusListener;
    public int lastStatus;
    public String lastMessage;

    public static APPListenerHelper getInstance() {
        return INSTANCE;
    }

    public void dispatchOnPlayStatusListener(int status, long a, long b, long c, String message) {
        lastStatus = status;
        lastMessage = message;
        if (playStatusListener != null) playStatusListener.onPlayStatus(status, a, b, c, message);
    }
}
