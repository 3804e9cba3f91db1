// Stand-in for the host's virtual-space (VA) engine API: members the app calls only. The engine is
// off unless a test turns it on (sEnable); installs are kept in memory.
package com.netease.android.cloudgame.va.api;

import android.app.Application;
import android.content.Context;
import java.util.HashSet;
import java.util.Set;

public final class VApi {
    public static volatile boolean sEnable;
    public static final Set<String> installed = new HashSet<>();
    public static int installResult;
    public static int launchResult;

    public static int install(String packageName) {
        if (installResult == 0) installed.add(packageName);
        return installResult;
    }

    public static boolean isInstalled(Context context, String packageName) {
        return installed.contains(packageName);
    }

    public static int launch(String packageName, boolean separate) {
        return installed.contains(packageName) ? launchResult : -1;
    }

    public static void uninstall(String packageName) {
        installed.remove(packageName);
    }

    public static void onCreateApplication(Application app) {
    }

    public static void attachBaseApplication(Application base, VConfig config) {
    }
}
