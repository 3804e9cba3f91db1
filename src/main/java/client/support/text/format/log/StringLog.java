/*
 * Callers start a builder with a prefix, then appendAndLog appends the value (null prints as
 * "null") and logs it at info level. The builder keeps everything appended to it.
 */
package client.support.text.format.log;

import app.log.Logger2;

/** Builds a log line from a prefix and a value, and writes it under a tag. */
public final class StringLog {

    public static StringBuilder newBuilder(String prefix) {
        return new StringBuilder(prefix);
    }

    public static void appendAndLog(StringBuilder sb, Object value, String tag) {
        Logger2.info(tag, sb.append(value).toString());
    }
}
