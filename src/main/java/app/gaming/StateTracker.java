/*
 * Keeps process-wide static quality state: the user's blu-ray entitlement and whether the frame
 * rate was switched. adjustQuality uses the entitlement to turn a wanted quality into one the user
 * may have.
 */
package app.gaming;

import android.text.TextUtils;

/** Stream quality state of the running game: the blu-ray entitlement and user frame-rate switches. */
public final class StateTracker {
    private static boolean hasBluray;
    private static boolean fpsSwitched;

    public static void setHasBluray(boolean bluray) {
        hasBluray = bluray;
    }

    /**
     * The quality to ask the gateway for: "bluray" only with the entitlement, "high" when none is
     * given. A height of 1080 or more without one asks for the best the user may have.
     */
    public static String adjustQuality(String quality, int height) {
        if (TextUtils.isEmpty(quality)) {
            // Empty with height 1080 and the entitlement gives bluray. Empty with height 720 gives
            // high, whatever the entitlement.
            return height >= 1080 && hasBluray ? "bluray" : "high";
        }
        // An explicit bluray without the entitlement falls back to high. Any other value, such as
        // high, passes unchanged.
        if ("bluray".equals(quality) && !hasBluray) {
            return "high";
        }
        return quality;
    }

    /**
     * Gives the same result as adjustQuality.
     */
    public static String resolveQuality(String quality, int height) {
        return adjustQuality(quality, height);
    }

    /** The user switched the frame rate in the menu during this game. */
    public static void markFpsSwitched() {
        fpsSwitched = true;
    }

}
