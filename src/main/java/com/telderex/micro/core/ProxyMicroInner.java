/*
 * Static path resolver: each lookup asks LocalGameInstaller whether the game is ready and, if it
 * is, builds the path under the game dir from the installer's assetsPath or libPath. The context
 * in base, set by init or attach, serves safeLibraryLoad, which is given no context of its own.
 */
package com.telderex.micro.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.telderex.base.YiKeApp;
import com.telderex.micro.install.LocalGameInstaller;

import java.io.File;

/**
 * Redirects the host app's code, asset and library paths to the locally installed game once it is
 * ready; before that every call answers with the host's own values.
 */
public class ProxyMicroInner {
    private static Context base;

    public static void init(Application app) {
        // init only fills base when it is empty, while attach below always overwrites it.
        if (base == null) base = app;
    }

    public static void activityInit(Context context) {
        YiKeApp.setContext(context);
    }

    public static void attach(Context baseContext, String assetsPath, String libPath) {
        // Only the context is kept, and the two path arguments are not stored.
        base = baseContext;
    }

    private static File inGame(Context context, String sub) {
        // Null when the installer has no such sub-path or the game is not ready yet.
        if (sub == null || !LocalGameInstaller.isGameReady(context)) return null;
        return new File(LocalGameInstaller.getGameDir(context), sub);
    }

    public static String getAssetsPath(Context context) {
        File dir = inGame(context, LocalGameInstaller.assetsPath);
        // Before the game is ready this gives null rather than a host path.
        return dir == null ? null : dir.getAbsolutePath();
    }

    public static String getLibPath(Context context) {
        File dir = inGame(context, LocalGameInstaller.libPath);
        // Falls back to the host's nativeLibraryDir.
        return dir == null ? context.getApplicationInfo().nativeLibraryDir : dir.getAbsolutePath();
    }

    public static String getPackageCodePath(Context context, String packageName) {
        return context.getPackageCodePath();
    }

    public static ApplicationInfo getApplicationInfo(Context context, ApplicationInfo info) {
        File lib = inGame(context, LocalGameInstaller.libPath);
        // Changes the passed info in place and returns the same object.
        if (info != null && lib != null) info.nativeLibraryDir = lib.getAbsolutePath();
        return info;
    }

    public static PackageManager getPackageManager(Context context, PackageManager manager) {
        return manager;
    }

    /** Loads lib<name>.so from the installed game when it has one, else from the app. */
    public static void safeLibraryLoad(String name) {
        File lib = base == null ? null : inGame(base, LocalGameInstaller.libPath);
        // For example, the name "game" looks for libgame.so in the game's lib dir, and the
        // fallback System.loadLibrary takes the bare name.
        File so = lib == null ? null : new File(lib, "lib" + name + ".so");
        if (so != null && so.isFile()) {
            System.load(so.getAbsolutePath());
        } else {
            System.loadLibrary(name);
        }
    }
}
