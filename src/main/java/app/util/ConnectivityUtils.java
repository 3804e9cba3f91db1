/*
 * Static device checks: connectivity comes from the shared NetworkMonitor2 instance, and low-RAM
 * status from ActivityManager.isLowRamDevice through the context's activity service.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;

import app.core.network.NetworkMonitor2;

public final class ConnectivityUtils {
    /**
     * Private, so the class is used only through its static methods.
     */
    private ConnectivityUtils() {
    }

    /** Whether the device has a connected network (the app's network monitor answers). */
    public static boolean isConnected(Context context) {
        return NetworkMonitor2.INSTANCE.isConnected();
    }

    /** A device the system rates low-RAM: the in-game menu offers it no native-app download. */
    public static boolean isLowPerformance(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
    }
}
