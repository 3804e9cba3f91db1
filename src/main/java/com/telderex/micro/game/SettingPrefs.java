/*
 * Holds the float menu's two settings in memory and writes both back to the given preferences
 * together.
 */
package com.telderex.micro.game;

import android.content.SharedPreferences;

/** Float-menu settings kept in the SDK prefs (network_state_setting, video_level_setting). */
public class SettingPrefs {
    public final SharedPreferences prefs;
    public boolean networkStateEnabled;
    public int videoLevel;

    /**
     * Nothing is read here: the values stay false and 0 until the caller fills them in.
     */
    public SettingPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public void save() {
        // Both keys go in one edit, so each save rewrites both; apply writes in the background and
        // reports no result.
        prefs.edit().putBoolean("network_state_setting", networkStateEnabled).putInt("video_level_setting", videoLevel).apply();
    }

    @Override
    public String toString() {
        return "SettingPrefs{networkStateEnabled=" + networkStateEnabled + ", videoLevel=" + videoLevel + "}";
    }
}
