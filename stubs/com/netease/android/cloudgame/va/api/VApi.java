// Stand-in for the host's virtual-space (VA) engine API: members the app calls only. The engine is
// off unless a test turns it on (sEnable); an APK is installed, in memory, under the package its manifest names.
package com.netease.android.cloudgame.va.api;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import java.util.HashSet;
import java.util.Set;

public final class VApi {
    public static volatile boolean sEnable;
    public static final Set<String> installed = new HashSet<>();
    public static int installResult;
    public static int launchResult;
    private static Application host;

    /** Installs the APK at this path; one that can't be read is not installed (-1). */
    public static int install(String apkPath) {
        if (installResult != 0) return installResult;
        PackageInfo apk = host == null ? null : host.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (apk == null) return -1;
        installed.add(apk.packageName);
        return 0;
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
        host = base;
    }
}
