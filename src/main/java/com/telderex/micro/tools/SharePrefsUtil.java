/*
 * Keeps every value as a string in the private yike_micro preferences file; reads default to an
 * empty string.
 */
package com.telderex.micro.tools;

import android.content.Context;
import android.content.SharedPreferences;

/** String settings of the micro client (download state, theme colour, user id...). */
public class SharePrefsUtil {
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("yike_micro", Context.MODE_PRIVATE);
    }

    /** Never null: an unset key reads as "". */
    public static String readValue(Context context, String key) {
        return getSharedPreferences(context).getString(key, "");
    }

    public static void writeKeyValue(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // already sees the value.
        getSharedPreferences(context).edit().putString(key, value).apply();
    }
}
