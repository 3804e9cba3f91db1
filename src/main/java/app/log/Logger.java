/*
 * Adds aliases that map onto Logger2's write and format at fixed levels.
 */
package app.log;

import android.util.Log;

/** The project's Logger: Logger2's levels plus the variant names its own callers use. */
public class Logger extends Logger2 {

    public static void l(Object... args) { write(Log.INFO, args); }
    public static void logValue(Object... args) { write(Log.INFO, args); }
    public static void logValues(Object... args) { write(Log.INFO, args); }
    public static void logVerbose(Object... args) { write(Log.VERBOSE, args); }
    public static void infof(String tag, String fmt, Object... args) { format(Log.INFO, tag, fmt, args); }
    public static void errorWithThrowable(Object... args) { write(Log.ERROR, args); }
    /**
     * A lone Throwable is logged under the default tag as its stack trace.
     */
    public static void printStackTrace(Throwable e) { write(Log.ERROR, e); }

    /**
     * Message first, then the trace: tag "T" and msg "m" log "m", a space and the stack trace
     * under T.
     */
    public static void logExceptionWithMessage(String tag, Throwable e, String msg) {
        write(Log.ERROR, tag, msg, e);
    }
}
