/*
 * Keeps small bounded string lists as JSON arrays in a private preferences file, appending only
 * new values and dropping the oldest past a size limit.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.android.cloudgame.application.CGApp;

import org.json.JSONArray;

/** Short lists of strings kept in preferences (JSON arrays), newest last. */
public final class PrefListStore {
    public static final PrefListStore instance = new PrefListStore();

    /** Adds value to the list under key unless present, keeping at most max entries. */
    public void append(String value, String key, int max) {
        SharedPreferences prefs = CGApp.getContext().getSharedPreferences("pref_list_store", Context.MODE_PRIVATE);
        try {
            JSONArray list = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < list.length(); i++) {
                // A value already present returns without writing and keeps its old position.
                if (value.equals(list.optString(i))) return;
            }
            list.put(value);
            while (list.length() > max) list.remove(0);
            prefs.edit().putString(key, list.toString()).apply();
        } catch (org.json.JSONException e) {
            // Unreadable stored JSON drops the whole key, and this value is not stored.
            prefs.edit().remove(key).apply();
        }
    }
}
