/*
 * Process-wide switch that gates debug logs; error logs ignore it.
 */
package com.telderex.micro.tools;

import android.util.Log;

/** SDK log, printed only while enabled (MicroManager.setDebugEnable); errors always print. */
public class LogUtil {
    /**
     * Off until enable(true); static, so every caller shares it.
     */
    private static boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void enable(boolean enable) {
        enabled = enable;
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null msg into "null", so Log always gets text.
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
