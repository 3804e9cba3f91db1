package app.gaming;

import android.text.TextUtils;

/** The stream quality a session starts with: "bluray" only for users who have it, "high" when none is known. */
public final class StateTracker {

    private static volatile boolean hasBluray;

    private StateTracker() {
    }

    public static void setHasBluray(boolean value) {
        hasBluray = value;
    }

    public static String adjustQuality(String quality, int height) {
        if (TextUtils.isEmpty(quality)) return "high";
        if ("bluray".equals(quality) && (!hasBluray || (height > 0 && height < 1080))) return "high";
        return quality;
    }

    public static String resolveQuality(String quality, int height) {
        return adjustQuality(quality, height);
    }
}
