/*
 * Lenient integer parsing and a maximum over varargs.
 */
package com.telderex.micro.tools;

/** Number helpers. */
public final class MathUtils {
    private MathUtils() {
    }

    /** The number in s, or def when s is null or not a number. */
    public static int parseInt(String s, int def) {
        try {
            // trim lets " 42 " parse as 42; a null s throws NullPointerException, which the catch
            // also turns into def.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static int findMaxValue(int... values) {
        // With no arguments the result stays Integer.MIN_VALUE.
        int max = Integer.MIN_VALUE;
        for (int v : values) max = Math.max(max, v);
        return max;
    }
}
