/*
 * Stateless helpers for package and device facts: manifest meta-data, overlay permission, random
 * strings, screen size, a traffic rate formatter, the version name and whether another package is
 * installed. PackageManager failures are caught and returned as null, an empty string or false
 * rather than thrown.
 */
package com.telderex.micro.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.Random;

/** Device and package helpers of the micro client. */
public class SystemUtils {
    /** Manifest meta-data of the application as text, or null when absent. */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(name);
            // Any meta-data type comes back through toString, e.g. an integer 5 as "5" and a
            // boolean as "true".
            return value == null ? null : value.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean canDrawOverlays(Context context) {
        // Below API 23 the overlay permission is granted at install, so true is returned without a
        // check.
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    public static String createRandomText(int length) {
        // 36 characters, lowercase letters and digits; a length of 0 or less gives "".
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    public static DisplayMetrics getWindowDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // An activity yields the real size of the whole display, system bars included; other
        // contexts get a copy of the resource metrics.
        if (context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        } else {
            dm.setTo(context.getResources().getDisplayMetrics());
        }
        return dm;
    }

    public static int getScreenWidth(Context context) {
        return getWindowDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getWindowDisplayMetrics(context).heightPixels;
    }

    /** Speed in bytes per second as text, e.g. "512B/s", "1.5KB/s", "2.0MB/s". */
    public static String getTrafficStr(long bytesPerSecond) {
        // Thresholds are powers of 1024; e.g. 1536 gives "1.5KB/s" and 2097152 gives "2.0MB/s".
        // Anything below 1024, negatives included, prints as whole bytes.
        if (bytesPerSecond < 1024) return bytesPerSecond + "B/s";
        // Locale.US keeps the decimal separator a dot whatever the device locale.
        if (bytesPerSecond < 1024 * 1024) return String.format(Locale.US, "%.1fKB/s", bytesPerSecond / 1024f);
        return String.format(Locale.US, "%.1fMB/s", bytesPerSecond / 1024f / 1024f);
    }

    public static String getVersionName(Context context) {
        try {
            // versionName can itself be null when the manifest sets none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isApkInstalled(Context context, String packageName) {
        // A null or empty name returns false without asking PackageManager.
        if (packageName == null || packageName.isEmpty()) return false;
        try {
            // From API 30, packages the manifest doesn't declare as visible also throw
            // NameNotFoundException here.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
