package org.webrtcncg;

import android.util.Log;
/* Stand-in for the renamed WebRTC Android build (org.webrtcncg) that no registry serves: called members only; no media. */

public final class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    private static Loggable loggable;

    /**
     * Ignores severity, so every message reaches the Loggable; WebRTC filters out those below it.
     */
    public static void injectLoggable(Loggable l, Severity severity) {
        loggable = l;
    }

    public static void deleteInjectedLoggable() {
        loggable = null;
    }

    public static void log(Severity severity, String tag, String message) {
        Loggable l = loggable;
        if (l != null) l.onLogMessage(message, severity, tag);
        else Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        log(Severity.LS_WARNING, tag, message);
    }

    public static void e(String tag, String message, Throwable t) {
        log(Severity.LS_ERROR, tag, message + ": " + t);
    }
}
