/*
 * Guesses whether a screen has a notch from the status bar height alone.
 */
package com.telderex.micro.tools;

import android.content.Context;

/** Notch detection before API 28, where the platform offers no cutout insets. */
public final class NotchUtil {
    private NotchUtil() {
    }

    /** A status bar taller than 24dp is taken as a sign of a notch. */
    public static boolean hasNotch(Context context) {
        // Looks up the platform dimen by name; 0 means the resource is missing, so no notch is
        // assumed.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id == 0) return false;
        float px = context.getResources().getDimensionPixelSize(id);
        // Compared in pixels; e.g. at density 3.0 the limit is 72px, so an 80px status bar counts
        // as a notch.
        return px > 24 * context.getResources().getDisplayMetrics().density;
    }
}
