/*
 * Counts UTF-16 chars: truncate("abcdef", 3) gives "abc"; a negative max throws from substring.
 */
package app.base.util;

/** Small string helpers. */
public final class StringUtils {
    private StringUtils() {
    }

    /** The first max characters of text, or all of it when it is not longer. */
    public static String truncate(String text, int max) {
        return text.length() <= max ? text : text.substring(0, max);
    }
}
