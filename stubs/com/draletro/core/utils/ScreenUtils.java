/* Stand-in for the cloud-play SDK (renderer/streaming host) type of the same name; only what the tree calls. */
package com.draletro.core.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/** Screen metrics. */
public final class ScreenUtils {
    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }
}
