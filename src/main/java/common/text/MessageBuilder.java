/*
 * Static helpers that create StringBuilders, append formatted text and concatenate four parts into
 * a log line. Several methods are aliases of each other, and those taking a builder change it in
 * place.
 */
package common.text;

import android.util.Log;
import android.view.MotionEvent;

import java.util.Locale;

/** Builds messages and URLs from parts, and logs composed messages. */
public final class MessageBuilder {

    private MessageBuilder() {
    }

    public static StringBuilder newBuilder() {
        return new StringBuilder();
    }

    public static StringBuilder builder() {
        return new StringBuilder();
    }

    public static StringBuilder create(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder start(String start) {
        return new StringBuilder(start);
    }

    /** Appends the formatted text to builder and returns the whole builder's text. */
    public static String format(String format, Object[] args, StringBuilder builder) {
        // Locale.ROOT keeps numbers the same on every device, so "%.1f" of 1.5 gives "1.5" even
        // where a comma is the decimal mark. A builder holding "x=" with "%d" and 3 returns "x=3".
        return builder.append(String.format(Locale.ROOT, format, args)).toString();
    }

    public static String appendFormat(String format, Object[] args, StringBuilder builder) {
        return format(format, args, builder);
    }

    public static String buildUrl(StringBuilder builder, String base, String path) {
        return builder.append(base).append(path).toString();
    }

    /** Joins the four parts and logs them under tag; returns the message. */
    public static String buildMessage(String a, Object b, String c, Object d, String tag) {
        // This is plain concatenation, so null parts appear as "null".
        String msg = a + b + c + d;
        Log.i(tag, msg);
        return msg;
    }

    public static String buildAndLog(String a, Object b, String c, Object d, String tag) {
        return buildMessage(a, b, c, d, tag);
    }

    public static void logError(String a, Object b, String c, Object d, String tag) {
        // Uses the same concatenation as buildMessage, but logs at error level and returns
        // nothing.
        Log.e(tag, a + b + c + d);
    }

    public static void appendAndLog(StringBuilder builder, Object value, String tag) {
        // The value stays appended to the builder after logging.
        Log.i(tag, builder.append(value).toString());
    }

    /** The event's time in ms since boot, as sent with input messages. */
    public static long eventStamp(MotionEvent event) {
        // This is the SystemClock.uptimeMillis time base, which stops during deep sleep.
        return event.getEventTime();
    }
}
