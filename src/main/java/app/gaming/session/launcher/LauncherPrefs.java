/*
 * Static accessors over one SharedPreferences file that is opened once, when the class loads.
 * Writes use apply, so they return before the data reaches disk.
 */
package app.gaming.session.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.net.SpeedResponse;

/** What the launcher keeps between launches: last bandwidth (bytes/s), its test time and network, bad-network flag, qualities, pre-start id. */
public final class LauncherPrefs {

    /** Bytes per second assumed when nothing was measured (20 Mbit/s). */
    public static final long DEFAULT_BANDWIDTH = 2_500_000L;

    /**
     * Opened during class initialisation through CGApp's context, so that context must exist
     * before any member is touched.
     */
    public static final SharedPreferences prefs = CGApp.getContext().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);

    private LauncherPrefs() {
    }

    public static long getLastBandwidth() {
        return prefs.getLong("bandwidth", 0L);
    }

    public static long getDefaultBandwidth() {
        long last = getLastBandwidth();
        // A stored value of zero or less falls back to the default, so with nothing saved this
        // returns 2,500,000.
        return last > 0 ? last : DEFAULT_BANDWIDTH;
    }

    public static void saveSpeed(SpeedResponse speed) {
        // Null or non-positive speeds are ignored, so a failed test keeps the last value.
        if (speed != null && speed.bps > 0) {
            // bps is divided by 8 to store bytes per second: 16,000,000 bps saves 2,000,000.
            prefs.edit().putLong("bandwidth", speed.bps / 8).apply();
        }
    }

    public static void setBadNetwork(boolean bad) {
        prefs.edit().putBoolean("bad_network", bad).apply();
    }

    public static boolean isBadNetwork() {
        return prefs.getBoolean("bad_network", false);
    }

    public static String getLastQuality(String key) {
        // A null key returns null without a read. Otherwise the key is prefixed: "hd" reads
        // quality_hd.
        return key == null ? null : prefs.getString("quality_" + key, null);
    }
}
