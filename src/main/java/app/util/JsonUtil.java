/*
 * One shared Gson serves every call; toJson and both fromJson overloads let Gson's exceptions
 * reach the caller, while parse turns any RuntimeException into null.
 */
package app.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** Gson in one place: parse returns null for bad input. */
public final class JsonUtil {
    public static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        // Takes a Type, so generic targets such as a parameterised list can be read.
        return GSON.fromJson(json, type);
    }

    public static <T> T parse(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
