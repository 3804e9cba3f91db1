/*
 * Every public method funnels into write(), which picks the tag, joins the other values into one
 * line and prints it at a fixed priority; the many names differ only in that priority. format()
 * builds the line with String.format first, and logLong() splits long text. initLogger() sets the
 * shared defaultTag used whenever no tag is given.
 */
package app.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Locale;

/**
 * The app's logger, written to android.util.Log. Callers pass a tag first and then any values
 * (joined with spaces); a single argument is logged under the default tag, and a Throwable
 * among the values adds its stack trace.
 */
public class Logger2 {

    /**
     * Shared by all callers; initLogger replaces it, and every write reads it.
     */
    static String defaultTag = "CloudGame";

    /** Sets the default tag and makes the log folders. */
    public static void initLogger(String xlogDir, String logDir, String tag) {
        new File(xlogDir).mkdirs();
        new File(logDir).mkdirs();
        // A null or empty tag keeps the current default.
        if (!TextUtils.isEmpty(tag)) defaultTag = tag;
    }

    static void write(int priority, Object... args) {
        String tag = defaultTag;
        int from = 0;
        // The first argument is a tag only when more values follow and it is a String or null.
        // ("T", "a", 3) logs "a 3" under T. ("a") logs "a" under the default tag. (null, "x") logs
        // "x" under the default tag. (5, "x") logs "5 x" under the default tag.
        if (args != null && args.length > 1 && (args[0] == null || args[0] instanceof String)) {
            if (args[0] != null) tag = (String) args[0];
            from = 1;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = from; args != null && i < args.length; i++) {
            if (sb.length() > 0) sb.append(' ');
            Object a = args[i];
            // A Throwable becomes its full stack trace and any other value goes through
            // String.valueOf, so null prints "null".
            sb.append(a instanceof Throwable ? Log.getStackTraceString((Throwable) a) : String.valueOf(a));
        }
        Log.println(priority, tag, sb.toString());
    }

    static void format(int priority, String tag, String fmt, Object... args) {
        // Locale.US keeps digits and separators the same on every device locale; the formatted
        // text is logged as one value under tag.
        write(priority, tag, String.format(Locale.US, fmt, args));
    }

    public static void v(Object... args) { write(Log.VERBOSE, args); }
    public static void verbose(Object... args) { write(Log.VERBOSE, args); }
    public static void trace(Object... args) { write(Log.VERBOSE, args); }

    public static void d(Object... args) { write(Log.DEBUG, args); }
    public static void debug(Object... args) { write(Log.DEBUG, args); }
    public static void debugArgs(Object... args) { write(Log.DEBUG, args); }
    public static void logDebug(Object... args) { write(Log.DEBUG, args); }

    public static void i(Object... args) { write(Log.INFO, args); }
    public static void info(Object... args) { write(Log.INFO, args); }
    public static void infoArgs(Object... args) { write(Log.INFO, args); }
    public static void log(Object... args) { write(Log.INFO, args); }
    public static void logInfo(Object... args) { write(Log.INFO, args); }
    public static void logKeyMappingSave(Object config, Object cover) { write(Log.INFO, "KeyMapping", "save", config, cover); }
    public static void infoFormat(String tag, String fmt, Object... args) { format(Log.INFO, tag, fmt, args); }
    public static void logFormat(String tag, String fmt, Object... args) { format(Log.INFO, tag, fmt, args); }

    /** Logs a long message in pieces, as logcat cuts a line at about 4000 characters. */
    public static void logLong(String tag, String msg) {
        // Example: 7000 characters log as three lines of 3000, 3000 and 1000; an empty msg logs
        // nothing, and msg must not be null.
        for (int i = 0; i < msg.length(); i += 3000) {
            write(Log.INFO, tag, msg.substring(i, Math.min(msg.length(), i + 3000)));
        }
    }

    public static void w(Object... args) { write(Log.WARN, args); }
    public static void warn(Object... args) { write(Log.WARN, args); }

    public static void e(Object... args) { write(Log.ERROR, args); }
    public static void error(Object... args) { write(Log.ERROR, args); }
    public static void errorWithTag(Object... args) { write(Log.ERROR, args); }
    public static void exception(Object... args) { write(Log.ERROR, args); }
    public static void logError(Object... args) { write(Log.ERROR, args); }
    public static void logException(Object... args) { write(Log.ERROR, args); }
    public static void logThrowable(Object... args) { write(Log.ERROR, args); }
}
