/*
 * Wraps the Activity permission calls; the answer to requestPermissions arrives later in the
 * activity's onRequestPermissionsResult with the same requestCode.
 */
package com.telderex.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

/** Runtime permission helpers. */
public class YiKeActivityCompat {
    public static boolean checkPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
