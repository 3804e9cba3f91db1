/*
 * One ConcurrentHashMap of boxed values. The typed getters convert what is stored and fall back to
 * "", 0 or false when the key is missing or holds another type.
 */
package com.telderex.sdk;

import java.util.concurrent.ConcurrentHashMap;

/** Typed key-value store shared by the SDK parts for the life of the process. */
public class YiKeProperties {
    private static final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    public static void putString(String key, String value) {
        // The map rejects null values, so a null string removes the key instead.
        if (value == null) values.remove(key); else values.put(key, value);
    }

    public static String getString(String key) {
        Object v = values.get(key);
        return v == null ? "" : v.toString();
    }

    public static void putInt(String key, int value) {
        values.put(key, value);
    }

    public static int getInt(String key) {
        Object v = values.get(key);
        // Any Number is accepted, so a long read through getInt is cut to 32 bits: 5,000,000,000
        // reads as 705,032,704.
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public static void putLong(String key, long value) {
        values.put(key, value);
    }

    public static long getLong(String key) {
        Object v = values.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    public static void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public static boolean getBoolean(String key) {
        // Only a stored Boolean true counts; the string "true" reads as false.
        return Boolean.TRUE.equals(values.get(key));
    }
}
