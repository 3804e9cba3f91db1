/* Stand-in for the cloud-play SDK (renderer/streaming host) type of the same name; only what the tree calls. */
package com.draletro.core.common.log;

import android.util.Log;

/** SDK log. */
public final class VIULogger {
    public static void water(int level, String tag, String msg) {
        Log.println(level, tag, msg);
    }
}
