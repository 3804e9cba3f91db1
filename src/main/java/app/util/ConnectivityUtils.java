package app.util;

import android.app.ActivityManager;
import android.content.Context;

public final class ConnectivityUtils {
    private ConnectivityUtils() {
    }

    /** A device the system rates low-RAM: the in-game menu offers it no native-app download. */
    public static boolean isLowPerformance(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
    }
}
