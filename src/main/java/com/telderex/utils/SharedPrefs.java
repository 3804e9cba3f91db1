/*
 * Reads and writes the private "yike_sdk" preferences file through YiKeApp.sContext. The getters
 * return the default while that context is null, and writes use apply, which saves in the
 * background.
 */
package com.telderex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.telderex.base.YiKeApp;

/** Persistent SDK flags, stored through the context that MicroManager.init keeps. */
public class SharedPrefs {
    private static SharedPreferences prefs() {
        return YiKeApp.sContext.getSharedPreferences("yike_sdk", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        return YiKeApp.sContext != null && prefs().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return YiKeApp.sContext == null ? def : prefs().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
