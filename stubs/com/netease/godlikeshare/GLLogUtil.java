// Stand-in for the GodLike share SDK (no registry serves it): the GodLike app is not installed unless a test sets it; sent requests are recorded.
package com.netease.godlikeshare;

public class GLLogUtil {
    public static boolean debug = false;

    public static void setDebug(boolean on) {
        debug = on;
    }
}
