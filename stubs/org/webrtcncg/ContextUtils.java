package org.webrtcncg;

import android.content.Context;
/* Stand-in for the renamed WebRTC Android build (org.webrtcncg) that no registry serves: called members only; no media. */

public final class ContextUtils {
    private static Context context;

    /**
     * Accepts null; WebRTC throws IllegalArgumentException.
     */
    public static void initialize(Context c) {
        context = c;
    }

    public static Context getApplicationContext() {
        return context;
    }
}
