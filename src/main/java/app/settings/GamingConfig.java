/*
 * The static getters read CustomizeSettings directly, while the instance tracks watched pairs
 * under ids "group/key". addListener stores the first value seen for an id; refresh() syncs each
 * watched pair from the server, and each sync's callback runs notifyChange, which compares the new
 * value with the stored one and passes the old value to the listeners.
 */
package app.settings;

import app.util.CustomizeConfig;
import com.netease.android.cloudgame.config.CustomizeSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-game server settings (group, key), read from {@link CustomizeSettings}. Listeners hear when
 * a watched value changes on {@link #refresh()}.
 */
public final class GamingConfig {
    public static final GamingConfig INSTANCE = new GamingConfig();
    public static final GamingConfig instance = INSTANCE;

    public interface ChangeListener {
        void onChanged(String previous);
    }

    private final Map<String, List<ChangeListener>> listeners = new HashMap<>();
    private final Map<String, String> seen = new HashMap<>();

    private GamingConfig() {
    }

    public static String getString(String group, String key) {
        return CustomizeSettings.INSTANCE.getString(group, key);
    }

    /** The value, or def when unset or empty. */
    public static String getString(String group, String key, String def) {
        String value = getString(group, key);
        return value == null || value.isEmpty() ? def : value;
    }

    public float getFloat(String group, String key, float def) {
        try {
            String value = getString(group, key);
            // Example: "1.5" gives 1.5f, while "", null or "abc" give def.
            return value == null || value.isEmpty() ? def : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public synchronized void addListener(String group, String key, ChangeListener listener) {
        String id = group + "/" + key;
        List<ChangeListener> list = listeners.get(id);
        if (list == null) {
            listeners.put(id, list = new ArrayList<>());
            // The baseline is taken only when the first listener for an id arrives; later
            // listeners share it.
            seen.put(id, getString(group, key));
        }
        list.add(listener);
    }

    /**
     * Syncs the watched groups from the server, then tells listeners of changed values; the
     * groups of {@link CustomizeConfig} are synced with them.
     */
    public void refresh() {
        CustomizeConfig.INSTANCE.sync();
        List<String> ids;
        synchronized (this) {
            // Copied under the lock, so syncing runs outside it and a listener added meanwhile
            // doesn't disturb the loop.
            ids = new ArrayList<>(listeners.keySet());
        }
        for (String id : ids) {
            // A limit of 2 keeps any further slash inside the key: "a/b/c" gives group "a" and key
            // "b/c".
            String[] parts = id.split("/", 2);
            CustomizeSettings.INSTANCE.syncGroupMap(
                    java.util.Collections.singletonMap(parts[0], Arrays.asList(parts[1])), result -> notifyChange(id));
        }
    }

    synchronized void notifyChange(String id) {
        String[] parts = id.split("/", 2);
        String now = getString(parts[0], parts[1]);
        // The stored value moves to now whether or not listeners run, so each change is reported
        // once.
        String previous = seen.put(id, now);
        if (now != null ? !now.equals(previous) : previous != null) {
            // The copy lets a listener add listeners for this id during the call; ids only come
            // from keys that are never removed, so get(id) is never null here.
            for (ChangeListener l : new ArrayList<>(listeners.get(id))) {
                l.onChanged(previous);
            }
        }
    }
}
