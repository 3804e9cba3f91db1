// Stand-in for the host's VA engine log hook.
package com.netease.android.cloudgame.va.api;

public final class Log {
    public interface OnLog {
        void log(int level, String tag, String msg);
    }

    public static OnLog logger;

    public static void setLogger(OnLog l) {
        logger = l;
    }
}
