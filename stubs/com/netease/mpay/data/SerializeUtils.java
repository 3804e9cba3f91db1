// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.data;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Java serialisation of config maps and lists, kept in preferences as Base64 under a Base64 key. */
public class SerializeUtils {
    public static byte[] serialize(Object o) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ObjectOutputStream oos = new ObjectOutputStream(out)) {
                oos.writeObject(o);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static Object deserialize(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** Throws ClassCastException when an entry has another type. */
    public static <K, V> HashMap<K, V> castMap(Map<?, ?> map, Class<K> k, Class<V> v) {
        HashMap<K, V> r = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            r.put(k.cast(e.getKey()), v.cast(e.getValue()));
        }
        return r;
    }

    public static <T> ArrayList<T> castList(List<?> list, Class<T> c) {
        ArrayList<T> r = new ArrayList<>();
        for (Object o : list) {
            r.add(c.cast(o));
        }
        return r;
    }

    public static byte[] readPreferenceBytes(byte[] key, Context context, String preference) {
        String v = context.getSharedPreferences(preference, Context.MODE_PRIVATE)
                .getString(Base64.encodeToString(key, Base64.NO_WRAP), null);
        return v == null ? null : Base64.decode(v, Base64.NO_WRAP);
    }

    public static void writePreferenceBytes(byte[] key, byte[] value, Context context, String preference) {
        context.getSharedPreferences(preference, Context.MODE_PRIVATE).edit()
                .putString(Base64.encodeToString(key, Base64.NO_WRAP), Base64.encodeToString(value, Base64.NO_WRAP)).apply();
    }
}
