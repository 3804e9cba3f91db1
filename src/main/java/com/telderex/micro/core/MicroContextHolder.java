/*
 * Static process helpers: context must be set before restartApp, the launch stats are created
 * lazily once, and exit is posted to the main looper.
 */
package com.telderex.micro.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/** The application context MicroManager.init keeps, this launch's statistics, and process exit/restart. */
public class MicroContextHolder {
    public static Context context;
    private static LaunchStats launchStats;

    /**
     * Lazy creation under the class lock, so every caller shares one LaunchStats.
     */
    public static synchronized LaunchStats getLaunchStats() {
        if (launchStats == null) launchStats = new LaunchStats();
        return launchStats;
    }

    /** Ends the process after delayMs. */
    public static void exitProcess(long delayMs) {
        // Runs on the main thread after the delay, and System.exit only follows if killProcess
        // returned.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }, delayMs);
    }

    /** Opens the launcher activity again in a new task, then ends this process after delayMs. */
    public static void restartApp(long delayMs) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // CLEAR_TASK together with NEW_TASK drops the old task so the launcher activity starts
            // fresh.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        // The process still ends when the package has no launch intent.
        exitProcess(delayMs);
    }
}
