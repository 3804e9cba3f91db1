/* Stand-in for the cloud-play SDK (renderer/streaming host) type of the same name; only what the tree calls. */
package com.draletro.adapter.xrtc.base.util;

import android.util.Log;

/** RTC adapter log. */
public final class RtcLogger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
