/*
 * Finds this process in the running-process list by pid and compares its name with the package
 * name, the name the main process runs under by default.
 */
package com.telderex.micro.tools;

import android.app.ActivityManager;
import android.content.Context;

/** Tells the main process from the SDK's other processes (e.g. the patch service). */
public class ProcessUtil {
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When the list can't be read, or this pid isn't in it (the loop ends), the process is
        // treated as the main one.
        if (am == null || am.getRunningAppProcesses() == null) return true;
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) return context.getPackageName().equals(info.processName);
        }
        return true;
    }
}
