/*
 * A static map of debug bundles by key plus a log switch; debug_set replaces any bundle stored
 * earlier under the same key.
 */
package com.telderex.sdk;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** Debug values of the SDK parts, by key (e.g. "yike_sdk_gray", "lpSDK_debug"). */
public class DebugSetting {
    public static final Map<String, Bundle> settings = new HashMap<>();
    public static boolean logEnabled;

    public static void debug_set(String key, Bundle value) {
        settings.put(key, value);
    }

    public static void logEnable(boolean enable) {
        logEnabled = enable;
    }
}
